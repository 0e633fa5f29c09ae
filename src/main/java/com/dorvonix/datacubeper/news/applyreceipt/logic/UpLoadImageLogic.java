package com.dorvonix.datacubeper.news.applyreceipt.logic;

/**
 *  照片上传
 */

public class UpLoadImageLogic {
}
