package com.ttInject.adapt.activity;

import android.app.Activity;

/** Stand-in for an outside library's activity base, which no registry serves: a plain Activity. */
public class BaseAdaptActivity extends Activity {
}
