package com.talvanex.project.readbooks.activity;

import com.talvanex.base.BaseActivity;

public class PayActivity extends BaseActivity {
}
