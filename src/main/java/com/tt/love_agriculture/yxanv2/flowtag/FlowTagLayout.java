package com.tt.love_agriculture.yxanv2.flowtag;

/**
 * Named only as the parameter type of OnTagClickListener and OnTagSelectListener; no layout or code
 * creates one, so it is kept to the smallest class that lets those interfaces compile.
 */
public class FlowTagLayout {
}
