package com.vk.n;

import com.dalsaza.lite.api.masks.MasksGetModel;
import com.vk.core.files.FileUtils;
import com.vk.core.network.RxFileDownloader;
import com.vk.core.network.RxFileDownloader.DownloadState;
import com.vk.media.camera.CameraUtilsEffects;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * The face model: done at once when the engine holds the version the server names; else downloaded and unpacked
 * into the model's folder, and its version recorded in storage.
 */
class FaceModelLoader implements Function<MasksGetModel.MasksGetModelResponse, ObservableSource<DownloadState>> {
    private final MasksController controller;

    FaceModelLoader(MasksController controller) {
        this.controller = controller;
    }

    @Override
    public ObservableSource<DownloadState> apply(MasksGetModel.MasksGetModelResponse model) {
        File dir = CameraUtilsEffects.getModelDir();
        // Both must hold: a matching stored version is not enough while the engine has not loaded
        // the model.
        if (controller.isCameraEffectLoaded() && controller.storage.getModelVersion() == model.version) {
            return Observable.just(DownloadState.done(dir));
        }
        // The old model is removed before downloading, so files of two versions never mix.
        FileUtils.delete(dir);
        return RxFileDownloader.download(model.url, FileUtils.getCacheFile("model.zip")).map(new ZipUnpacker(dir)).doOnNext(state -> {
            // The version recorded is the one read from the unpacked files, not model.version from
            // the server.
            if (state.isDone()) controller.storage.setModelVersion(CameraUtilsEffects.getModelVersion());
        });
    }
}
