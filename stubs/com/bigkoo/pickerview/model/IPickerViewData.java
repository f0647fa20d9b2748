// Stand-in for PickerView's IPickerViewData (old API): a small working replacement. An item that
// implements it is shown in OptionsPickerView by this text; any other item by toString().
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
