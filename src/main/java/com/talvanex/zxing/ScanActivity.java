package com.talvanex.zxing;

import com.talvanex.base.BaseActivity;

public class ScanActivity extends BaseActivity {
}
