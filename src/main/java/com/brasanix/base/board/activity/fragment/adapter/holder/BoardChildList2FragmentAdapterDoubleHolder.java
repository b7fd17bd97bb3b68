/*
 * Declares an empty holder type that has no fields or methods.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

public class BoardChildList2FragmentAdapterDoubleHolder {

}
