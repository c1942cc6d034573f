// Stand-in for the Tencent GDT (YLH) ad SDK: told which button of the open-or-install-app dialog was pressed.
package com.qq.e.ads.dfa;

public interface GDTAppDialogClickListener {
    void onButtonClick(int buttonType);
}
