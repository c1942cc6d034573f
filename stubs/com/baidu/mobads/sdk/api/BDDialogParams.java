// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): how the SDK's download dialog looks.
package com.baidu.mobads.sdk.api;

public class BDDialogParams {
    int dlDialogType;
    int dlDialogAnimStyle;

    public static class Builder {
        private final BDDialogParams params = new BDDialogParams();

        public Builder setDlDialogType(int dlDialogType) {
            params.dlDialogType = dlDialogType;
            return this;
        }

        public Builder setDlDialogAnimStyle(int dlDialogAnimStyle) {
            params.dlDialogAnimStyle = dlDialogAnimStyle;
            return this;
        }

        public BDDialogParams build() {
            return params;
        }
    }
}
