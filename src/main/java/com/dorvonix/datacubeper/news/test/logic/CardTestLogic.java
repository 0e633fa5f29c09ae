/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.dorvonix.datacubeper.news.test.logic;

public class CardTestLogic {
}
