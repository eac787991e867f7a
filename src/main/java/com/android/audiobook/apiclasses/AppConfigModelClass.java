package com.android.audiobook.apiclasses;

/**
 * Response of getappconfig: the SimpleResponse wrapper around the app's settings.
 */
public class AppConfigModelClass extends SimpleResponse<AppConfigDataClass> {
}
