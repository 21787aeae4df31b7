// Stand-in for the Facebook SDK's FacebookCallback: the three outcomes of a login, as
// SignInSignUpActivity implements them. LoginManager's stand-in calls them through CallbackManager.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
