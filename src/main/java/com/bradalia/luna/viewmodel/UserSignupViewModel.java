package com.bradalia.luna.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bradalia.luna.model.User;

/**
 * The user being signed up, shared by the sign-up screens of one activity, with the last error and the access token
 * that the email validation answered.
 */
public class UserSignupViewModel extends ViewModel {

    private final MutableLiveData<User> user = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    private final MutableLiveData<String> accessToken = new MutableLiveData<>();

    public LiveData<User> observeUser() {
        return user;
    }

    public void updateUser(User user) {
        this.user.setValue(user);
    }

    public void updateError(Throwable error) {
        this.error.setValue(error);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken.setValue(accessToken);
    }
}
