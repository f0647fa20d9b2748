package com.tt.love_agriculture.yxanv2.diary;

import com.tt.love_agriculture.Activity.MyDiaryListActivity;

/**
 * 我的日记：个人中心「我的日记」打开的日记列表，即 MyDiaryListActivity。
 */
public class MyDiaryActivity extends MyDiaryListActivity {
}
