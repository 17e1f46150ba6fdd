/*
 * Lists the signed-in user's houses as tappable text rows built in code. onCreate requests the
 * houses from AugustAPIClient on an io thread and hands the list to showHouses on the main thread.
 * A tap on a row opens HouseActivity for that house and names this class as the caller. A failed
 * request is only logged, which leaves the screen empty.
 */
package com.bradalia.luna.ui.main.keychain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.House;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.main.house.HouseActivity;
import com.bradalia.luna.utils.rx.Rx;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The signed-in user's houses from the server; each opens its house screen.
 */
public class KeychainActivity extends BaseActivity {
    private static final Logger LOG = LoggerFactory.getLogger(KeychainActivity.class);

    private LinearLayout housesView;

    /**
     * With clearTask the keychain starts a new task in place of the screens below it.
     */
    public static Intent createIntent(Context context, boolean clearTask) {
        Intent intent = new Intent(context, KeychainActivity.class);
        if (clearTask) {
            // CLEAR_TASK only takes effect together with NEW_TASK; the pair removes the task's
            // existing activities, so the keychain becomes the task's root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        housesView = new LinearLayout(this);
        housesView.setOrientation(LinearLayout.VERTICAL);
        setContentView(housesView);
        // Rx.autoDispose binds the subscription to this activity's ON_DESTROY event.
        AugustAPIClient.getHouses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(this::showHouses, error -> LOG.error("Loading the houses failed", error));
    }

    private void showHouses(List<House> houses) {
        // 16 dp in pixels, for example 48 at density 3.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (House house : houses) {
            TextView row = new TextView(this);
            row.setText(house.getName());
            row.setTextSize(18);
            row.setPadding(padding, padding, padding, padding);
            // The caller extra carries this activity's Class object, which is Serializable.
            row.setOnClickListener(clicked -> startActivity(HouseActivity.createIntent(this, house.getHouseID())
                    .putExtra("com.bradalia.luna.navigation.caller", KeychainActivity.class)));
            housesView.addView(row);
        }
    }
}
