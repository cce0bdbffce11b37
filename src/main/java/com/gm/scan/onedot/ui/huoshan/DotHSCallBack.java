package com.gm.scan.onedot.ui.huoshan;

/** The answer of an effect request: the Base64 result, or an error. */
public interface DotHSCallBack {
    void finish(String data);

    void error();
}
