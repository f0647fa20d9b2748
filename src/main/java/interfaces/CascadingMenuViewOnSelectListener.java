/*
 * Callback through which a chosen Area is passed to getValue.
 */
package interfaces;

/**
 * 回调接口
 */
public interface CascadingMenuViewOnSelectListener {
    public abstract void getValue(com.tt.love_agriculture.Model.Area area);
}
