package com.android.audiobook.apiclasses;

/**
 * Response of getuserbyfirebaseuid: the SimpleResponse wrapper around the user's details.
 */
public class UserDetailModelClass extends SimpleResponse<UserDetailDataClass> {
}
