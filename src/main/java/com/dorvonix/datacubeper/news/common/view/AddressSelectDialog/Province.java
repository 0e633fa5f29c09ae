/*
 * Plain data holder for one province; MyAddressProvider fills every field.
 */
package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

/*
 *   Province – 省模型（Model）
 */
public class Province {

    public int id;
    public String stringId;
    public String name;
}
