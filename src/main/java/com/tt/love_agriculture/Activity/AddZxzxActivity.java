package com.tt.love_agriculture.Activity;

import com.tt.love_agriculture.yxanv2.FragmentInCommonActivity;

/**
 * 我的咨询里的“发起咨询”：与快速提问相同的提问表单
 */
public class AddZxzxActivity extends FragmentInCommonActivity {
}
