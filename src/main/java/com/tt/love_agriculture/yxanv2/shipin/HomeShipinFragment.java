/*
 * Empty support-library fragment with no views or behavior of its own.
 */
package com.tt.love_agriculture.yxanv2.shipin;

import android.support.v4.app.Fragment;

public class HomeShipinFragment extends    Fragment  {













}
