/*
 * Fetches one house by id on an io thread as soon as the view model is built, and publishes the
 * outcome through a LiveData of Resource. A 403 from the server becomes a DENIED result, any other
 * failure an ERROR result, and a success carries the house. The subscription is disposed when the
 * view model is cleared.
 */
package com.bradalia.luna.ui.main.house;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.bradalia.luna.model.House;
import com.bradalia.luna.model.livedata.Resource;
import com.bradalia.luna.network.http.AugustAPIClient;

import java.net.HttpURLConnection;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * Loads one house from the server for the signed-in user.
 */
public class HouseViewModel extends ViewModel {

    private final MutableLiveData<Resource<House>> houseLiveData = new MutableLiveData<>();
    private final Disposable loading;

    HouseViewModel(String houseId) {
        // The request starts in the constructor, so it runs once per view model and is never
        // repeated; with no observeOn the callbacks run on an io thread, hence postValue.
        loading = AugustAPIClient.getHouse(houseId)
                .subscribeOn(Schedulers.io())
                .subscribe(house -> houseLiveData.postValue(Resource.success(house)), this::onLoadFailed);
    }

    private void onLoadFailed(Throwable error) {
        // the server refuses a house in which the user has no role
        boolean denied = error instanceof HttpException && ((HttpException) error).code() == HttpURLConnection.HTTP_FORBIDDEN;
        houseLiveData.postValue(denied ? Resource.denied(error.toString()) : Resource.error(error.toString()));
    }

    /**
     * The house once loaded: SUCCESS with the house, DENIED or ERROR.
     */
    public LiveData<Resource<House>> getHouseLiveData() {
        return houseLiveData;
    }

    @Override
    protected void onCleared() {
        // Stops a pending request so nothing is posted after clearing.
        loading.dispose();
    }

    public static class HouseFactory implements ViewModelProvider.Factory {
        private final String houseId;

        public HouseFactory(String houseId) {
            this.houseId = houseId;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return modelClass.cast(new HouseViewModel(houseId));
        }
    }
}
