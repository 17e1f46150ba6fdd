package com.bradalia.luna.ui.firstRun.signUpFlow;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.viewmodel.UserSignupViewModel;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * Hosts the sign-up screens, which share its UserSignupViewModel. The intent gives the user being signed up
 * ({@link #EXTRA_USER}, as JSON) and the "phone" or the "email" to verify, the arguments of the twofactor screen.
 * A phone is sent its code first, as the sign-up step before the verification does.
 */
public class UserSignupActivity extends BaseActivity {

    public static final String EXTRA_USER = "user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_signup);
        if (savedInstanceState != null) {
            return;
        }
        UserSignupViewModel viewModel = new ViewModelProvider(this).get(UserSignupViewModel.class);
        viewModel.updateUser(new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER), User.class));
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            AugustAPIClient.sendPhoneValidation(phone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                    .subscribe(Functions.emptyConsumer(), viewModel::updateError);
        }
        NavHostFragment host = NavHostFragment.create(R.navigation.signup_twofactor, getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.signup_nav_host, host)
                .setPrimaryNavigationFragment(host)
                .commit();
    }
}
