package com.vk.n;

import com.dalsaza.lite.data.VKList;
import com.dalsaza.lite.utils.L;
import com.vk.core.files.FileUtils;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.masks.Mask;
import com.vk.media.camera.CameraUtilsEffects;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/** The masks downloaded to this device with the version of each, and the face model's version, kept in a file. */
public class MasksStorage {
    private final File file = new File(AppContextHolder.context.getFilesDir(), "masks_storage");
    /**
     * LinkedHashMap keeps masks in the order they were put; put() moves a mask to the end.
     */
    private LinkedHashMap<Mask, Integer> versions = new LinkedHashMap<>();
    private int modelVersion;

    @SuppressWarnings("unchecked")
    MasksStorage() {
        // A file that can't be read is logged. Whatever was not read keeps its default: no masks,
        // model version 0.
        if (file.exists()) try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            versions = (LinkedHashMap<Mask, Integer>) in.readObject();
            modelVersion = in.readInt();
        } catch (Exception e) {
            L.e("masks storage", e);
        }
    }

    /**
     * Every writer calls this under the instance lock. It rewrites the whole file: masks first,
     * then the model version, the order the constructor reads them.
     */
    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(versions);
            out.writeInt(modelVersion);
        } catch (IOException e) {
            L.e("masks storage", e);
        }
    }

    public synchronized boolean hasMasks() {
        return !versions.isEmpty();
    }

    /**
     * A new list each call, so callers can change it without touching the storage.
     */
    public synchronized VKList getMasks() {
        VKList<Mask> masks = new VKList<>();
        masks.addAll(versions.keySet());
        return masks;
    }

    public synchronized int getModelVersion() {
        return modelVersion;
    }

    synchronized void setModelVersion(int version) {
        modelVersion = version;
        save();
    }

    public synchronized boolean isDownloaded(Mask mask) {
        return versions.containsKey(mask);
    }

    /** The version of the stored copy; 0 when there is none or it is outdated. */
    public synchronized int getVersion(Mask mask) {
        Integer version = versions.get(mask);
        // A stored 0 (outdated) and no entry both give 0; isDownloaded tells them apart.
        return version == null ? 0 : version;
    }

    public synchronized void put(Mask mask, int version) {
        // Removing first moves the mask to the end of the order; a plain put would keep its old
        // place.
        versions.remove(mask);
        versions.put(mask, version);
        save();
    }

    /** The stored copy stays but no longer counts as up to date, so the next download fetches it again. */
    public synchronized void markOutdated(Mask mask) {
        // replace does nothing for a mask that isn't stored, so no entry is added.
        versions.replace(mask, 0);
        save();
    }

    /** Forgets the mask and deletes its files. */
    public synchronized void remove(Mask mask) {
        versions.remove(mask);
        FileUtils.delete(CameraUtilsEffects.getEffectDir(mask.getFullId()));
        save();
    }

    /** Forgets every mask (deleting their files) and the model's version. */
    public synchronized void clear() {
        // Folders are deleted while the keys still exist, since their paths come from the masks.
        for (Mask mask : versions.keySet()) FileUtils.delete(CameraUtilsEffects.getEffectDir(mask.getFullId()));
        versions.clear();
        modelVersion = 0;
        save();
    }
}
