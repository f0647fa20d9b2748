package com.tt.love_agriculture.Activity;

/**
 * 修改力推产品：AddRPActivity 带着 RPListActivity 传来的 id、title、content、photo 打开，保存时更新这条产品。
 */
public class ChangeRpActivity extends AddRPActivity {
}
