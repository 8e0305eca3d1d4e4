/*
 * A plain ArrayList of Ad, used for received ad lists.
 */
package cn.ralrinor.exchange;

import java.util.ArrayList;

public class AdList extends ArrayList<Ad> {

}
