/*
 * Supplies the camera masks feature from a single shared instance created lazily by getInstance.
 * Catalog lists come first from the serialized cache and then from the network; each list is
 * passed through catalogFilter and catalogFlattener into a flat list of rows. Mask downloads are
 * tracked in pendingMasks and recorded in storage. Each download's progress is combined with one
 * shared face-model observable, which modelObservable and modelDisposable hold under this object's
 * monitor until it errors, is cancelled or the cache is cleared.
 */
package com.vk.n;

import com.vk.api.masks.MasksGetCatalog;
import com.vk.api.masks.MasksGetVoipCatalog;
import com.vk.api.masks.MasksMarkAsViewed;
import com.vk.bridges.AuthBridge;
import com.vk.common.cache.SerializerCache;
import com.vk.core.files.FileUtils;
import com.vk.core.network.RxFileDownloader;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.masks.Mask;
import com.vk.dto.masks.MasksCatalogItem;
import com.vk.dto.masks.MasksListItem;
import com.vk.media.camera.CameraRender;
import com.vk.media.camera.CameraUtils;
import com.vk.media.camera.CameraUtilsEffects;
import com.dalsaza.lite.api.masks.MasksGetById;
import com.dalsaza.lite.api.masks.MasksGetModel;
import com.dalsaza.lite.data.VKList;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MasksController
{
	private static volatile MasksController instance;

	// Treats a download that is almost finished as fully loaded
	private static final Function<RxFileDownloader.DownloadState, RxFileDownloader.DownloadState> progressThresholdMapper = new Function<RxFileDownloader.DownloadState, RxFileDownloader.DownloadState>()
	{
		@Override
		public RxFileDownloader.DownloadState apply(RxFileDownloader.DownloadState progress) throws Exception
		{
			if (progress.isInProgress() && progress.progress > 0.95F)
			{
				return RxFileDownloader.DownloadState.inProgress(1.0F);
			}

			return progress;
		}
	};

	/**
	 * Records which masks are downloaded and at which version; the catalog filter, download checks
	 * and clearCache all read or change it.
	 */
	final MasksStorage storage;
	final Set<Mask> pendingMasks;
	private final HashSet<Mask> selectedMasks;

	/**
	 * Highest mask version the camera engine accepts; Integer.MAX_VALUE when CameraRender is
	 * unsupported, so then only Mask.MaskLimit bounds isMaskAllowed.
	 */
	private int cameraLimit;

	/**
	 * Guarded by this object's monitor. One chain is reused by every getModel caller until an
	 * error, cancel() or clearCache() sets it back to null.
	 */
	private Observable<RxFileDownloader.DownloadState> modelObservable;
	private Disposable modelDisposable;
	private final Function<MasksGetModel.MasksGetModelResponse, ObservableSource<RxFileDownloader.DownloadState>> modelMapper = (Function) new FaceModelLoader(this);

	/**
	 * Matches the catalog's local section to what storage holds. Only the first section whose
	 * getSection().isLocal() is true is touched, because both loops break after it.
	 */
	private final Function<List<MasksCatalogItem>, ArrayList<MasksCatalogItem>> catalogFilter = new Function<List<MasksCatalogItem>, ArrayList<MasksCatalogItem>>()
	{
		@Override
		public ArrayList<MasksCatalogItem> apply(List<MasksCatalogItem> masks_catalog) throws Exception
		{
			if ((masks_catalog.size() == 0) && MasksController.this.storage.hasMasks())
			{
				return null;
			}

			// With nothing stored, the local section is removed so the UI shows no empty local
			// group.
			if (!MasksController.this.storage.hasMasks())
			{
				Iterator iterator = masks_catalog.iterator();
				MasksCatalogItem master;

				while (iterator.hasNext())
				{
					master = (MasksCatalogItem) iterator.next();
					if ((master.getSection() != null) && (master.getSection().isLocal()))
					{
						iterator.remove();
						break;
					}
				}

				return new ArrayList(masks_catalog);
			}

			// With stored masks, the local section's list is replaced by them and its count is
			// updated. For example, 4 stored masks give that section 4 masks and a count of 4,
			// whatever the server sent.
			for (MasksCatalogItem master : masks_catalog)
			{
				if ((master.getSection() != null) && (master.getSection().isLocal()))
				{
					VKList storage = MasksController.this.storage.getMasks();
					master.setMasks(new ArrayList());
					master.getMasks().addAll(storage);
					master.getSection().setCount(master.getMasks().size());
					break;
				}
			}

			return new ArrayList(masks_catalog);
		}
	};

	/**
	 * Turns sections into rows, and only a section's first mask carries the section header.
	 * Section A with masks m1, m2, m3 gives (m1, A), (m2, null), (m3, null). A section with a null
	 * or empty mask list adds no rows, so its header is dropped.
	 */
	private final Function<List<MasksCatalogItem>, ArrayList<MasksListItem>> catalogFlattener = new Function<List<MasksCatalogItem>, ArrayList<MasksListItem>>()
	{
		@Override
		public ArrayList<MasksListItem> apply(List<MasksCatalogItem> items) throws Exception
		{
			ArrayList result = new ArrayList();

			for (int i = 0; i < items.size(); i++)
			{
				MasksCatalogItem item = (MasksCatalogItem) items.get(i);
				if (item.getMasks() != null)
				{
					for (int j = 0; j < item.getMasks().size(); j++)
					{
						if (j == 0)
						{
							result.add(new MasksListItem((Mask) item.getMasks().get(j), item.getSection()));
						}
						else
						{
							result.add(new MasksListItem((Mask) item.getMasks().get(j), null));
						}
					}
				}
			}

			return result;
		}
	};

	private final Function<List<Mask>, ArrayList<MasksListItem>> voipMapper = (Function) new VoipMaskItems(this);

	private MasksController()
	{
		CameraUtils.init(AppContextHolder.context);
		this.storage = new MasksStorage();
		// Downloads add and remove masks on I/O threads while isDownloadable reads on the UI thread.
		this.pendingMasks = Collections.synchronizedSet(new HashSet<Mask>());
		if (CameraRender.isSupported())
		{
			this.cameraLimit = CameraRender.getEngineVersion();
		}
		else
		{
			this.cameraLimit = Integer.MAX_VALUE;
		}
		this.selectedMasks = new HashSet();
	}

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the second check under the class lock stops two threads from both
	 * constructing one.
	 */
	public static MasksController getInstance()
	{
		if (instance == null)
		{
			synchronized (MasksController.class)
			{
				if (instance == null)
				{
					instance = new MasksController();
				}
			}
		}

		return instance;
	}

	void setModelDisposable(Disposable disposable)
	{
		synchronized (this)
		{
			this.modelDisposable = disposable;
		}
	}

	/**
	 * Both bounds must hold: with cameraLimit 3 and a MaskLimit maximum of 5, a mask needing
	 * version 4 is refused, while one needing 3 passes.
	 */
	public static boolean isMaskAllowed(Mask mask)
	{
		return (getInstance().cameraLimit >= mask.getRequiredVersion()) && (Mask.MaskLimit.getMaxVersion() >= mask.getRequiredVersion());
	}

	private static Function<RxFileDownloader.DownloadState, RxFileDownloader.DownloadState> createFileMapper(File path)
	{
		return (Function) new ZipUnpacker(path);
	}

	/**
	 * The loaded model counts only when its version is positive, the model is ready, and the
	 * version equals the one storage recorded.
	 */
	boolean isCameraEffectLoaded()
	{
		int id = CameraUtilsEffects.getModelVersion();
		return (id > 0) && (CameraUtilsEffects.isModelReady()) && (id == this.storage.getModelVersion());
	}

	public Observable<ArrayList<MasksListItem>> getCatalog(boolean cachedOnly)
	{
		// Cached path: the list stored under "masks_catalog" goes through the same filter and
		// flattener as network data.
		Observable inCache = SerializerCache.INSTANCE.get("masks_catalog").map((Function) new CachedCatalogCast(this)).map(this.catalogFilter).map(this.catalogFlattener).map((Function) new CachedItemsPassThrough(this));

		if (cachedOnly)
		{
			return inCache.observeOn(AndroidSchedulers.mainThread());
		}

		Observable inNetwork = new MasksGetCatalog().toObservable().subscribeOn(Schedulers.io()).doOnNext(new Consumer<ArrayList<MasksCatalogItem>>()
		{
			@Override
			public void accept(ArrayList<MasksCatalogItem> serializable) throws Exception
			{
				// The raw server list is cached before filtering, so the local-section edits are
				// applied again on each read.
				SerializerCache.INSTANCE.put("masks_catalog", serializable);
			}

		}).map(this.catalogFilter).map(this.catalogFlattener);

		// concat subscribes to the network only after the cache completes; a cache error is turned
		// into an empty stream, so a missing cache still reaches the network. Callers can receive
		// two lists, cached then fresh.
		return Observable.concat(inCache.onErrorResumeNext(Observable.empty()), inNetwork).observeOn(AndroidSchedulers.mainThread());
	}

	public boolean isMasksEnabled()
	{
		return (CameraRender.isSupported()) && (AuthBridge.get().getAccount().isMasksAllowed());
	}

	/**
	 * A mask already stored or currently downloading is not offered for download again.
	 */
	public boolean isDownloadable(Mask mask)
	{
		return (!this.storage.isDownloaded(mask)) && (!this.pendingMasks.contains(mask));
	}

	public Observable<ArrayList<MasksListItem>> getVoipCatalog()
	{
		return new MasksGetVoipCatalog().toObservable().subscribeOn(Schedulers.io()).map(this.voipMapper).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Unrestricted masks are always selectable; restricted ones only if a mask with the same id
	 * was passed to addSelected. The ids are compared, not the objects.
	 */
	public boolean isSelectable(Mask mask)
	{
		if (!mask.isRestricted())
		{
			return true;
		}

		for (Mask maskItem : this.selectedMasks)
		{
			if (mask.getId() == maskItem.getId())
			{
				return true;
			}
		}

		return false;
	}

	public Observable<RxFileDownloader.DownloadState> getModel()
	{
		synchronized (this)
		{
			if (this.modelObservable == null)
			{
				// replay(1) gives a late subscriber the latest model state. autoConnect(1, ...)
				// starts the request on the first subscriber and passes the connection's
				// Disposable to that consumer. Later calls share the same download.
				this.modelObservable = new MasksGetModel(CameraRender.getEngineVersion()).toObservable().filter(MasksGetModel.RESPONSE_FILTER).flatMap(this.modelMapper).map(progressThresholdMapper).replay(1).autoConnect(1, (Consumer) new ModelConnectionKeeper(this)).doOnError(new Consumer<Throwable>()
				{
					@Override
					public void accept(Throwable throwable) throws Exception
					{
						// On error the shared chain is dropped, so the next getModel call builds
						// and starts a new request.
						synchronized (MasksController.this)
						{
							MasksController.this.modelObservable = null;
						}
						MasksController.this.setModelDisposable(null);
					}
				}).doOnComplete(new Action()
				{
					@Override
					public void run() throws Exception
					{
						MasksController.this.setModelDisposable(null);
					}
				}).doOnDispose(new Action()
				{
					@Override
					public void run() throws Exception
					{
						MasksController.this.setModelDisposable(null);
					}

				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
			}

			return this.modelObservable;
		}
	}

	public void addSelected(Mask mask)
	{
		this.selectedMasks.add(mask);
	}

	public void cancel()
	{
		synchronized (this)
		{
			// Only a connected model download is disposed and forgotten; if nothing has connected
			// yet, the cached observable is kept.
			if (this.modelDisposable != null)
			{
				this.modelDisposable.dispose();
				this.modelObservable = null;
			}
		}
	}

	public void removeMask(Mask mask)
	{
		if (mask != null)
		{
			this.storage.remove(mask);
		}
	}

	public Observable<Boolean> markAsViewed(Mask mask)
	{
		// Masks already viewed return true at once without a network call.
		if (!mask.isNew())
		{
			return Observable.just(Boolean.valueOf(true));
		}

		return new MasksMarkAsViewed(mask.getFullId()).toObservable().subscribeOn(Schedulers.io()).flatMap((Function) new CachedCatalogLoader(this)).doOnNext(new Consumer<List<MasksCatalogItem>>()
		{
			@Override
			public void accept(List<MasksCatalogItem> itemsList) throws Exception
			{
				// Every section containing the mask gets its new flag cleared, since the break
				// only leaves the inner loop. The updated list is written back under
				// "masks_catalog", but an empty list is not written.
				if (itemsList.size() > 0)
				{
					for (int i = 0; i < itemsList.size(); i++)
					{
						MasksCatalogItem catalogItem = (MasksCatalogItem) itemsList.get(i);
						ArrayList items = catalogItem.getMasks();
						if (items == null)
						{
							continue;
						}

						for (int j = 0; j < items.size(); j++)
						{
							Mask item = (Mask) items.get(j);
							if (item.getId() == mask.getId())
							{
								item.setNew(false);
								break;
							}
						}
					}

					SerializerCache.INSTANCE.put("masks_catalog", itemsList);
				}
			}
		}).map((Function) new MarkAsViewedResult(this)).observeOn(AndroidSchedulers.mainThread());
	}

	public void clearCache()
	{
		synchronized (this)
		{
			SerializerCache.INSTANCE.remove("masks_catalog");
			this.storage.clear();
			// cancel() takes the same monitor again, which Java allows. modelObservable is then
			// cleared even when cancel() left it in place.
			cancel();
			this.modelObservable = null;
		}
	}

	public Observable<Mask> getMaskById(Mask mask)
	{
		// Returns null rather than an Observable for a null or not yet downloaded mask, so callers
		// must check before subscribing.
		if ((mask == null) || (!this.storage.isDownloaded(mask)))
		{
			return null;
		}

		return new MasksGetById(mask.getFullId()).toObservable().map((Function) new MaskFromGetById(this)).doOnNext(new Consumer<Mask>()
		{
			@Override
			public void accept(Mask m) throws Exception
			{
				// A newer server version only marks the local copy outdated; the files stay on
				// disk.
				if (m.getVersion() > mask.getVersion())
				{
					MasksController.this.storage.markOutdated(mask);
				}
			}
		}).observeOn(AndroidSchedulers.mainThread());
	}

	public Observable<RxFileDownloader.DownloadState> downloadMask(Mask mask)
	{
		return Observable.combineLatest(Observable.just(mask).subscribeOn(Schedulers.io()).flatMap(new Function<Mask, ObservableSource<? extends RxFileDownloader.DownloadState>>()
		{
			@Override
			public ObservableSource<? extends RxFileDownloader.DownloadState> apply(Mask emitted) throws Exception
			{
				String id = mask.getFullId();
				boolean downloaded = MasksController.this.storage.isDownloaded(mask);
				int version = CameraUtilsEffects.getEffectVersion(id);
				boolean upToDate = (version > 0) && (version == MasksController.this.storage.getVersion(mask));
				File effectDir = CameraUtilsEffects.getEffectDir(id);

				// Skips the network when storage lists the mask and the effect version on disk is
				// positive and equals the version stored for it.
				if (downloaded && upToDate)
				{
					return Observable.just(RxFileDownloader.DownloadState.done(effectDir));
				}

				// Any partial or stale effect directory is deleted before the archive is fetched
				// again into the cache file named by the mask's full id.
				FileUtils.delete(effectDir);
				File archive = FileUtils.getCacheFile(id + ".zip");

				return RxFileDownloader.download(mask.getDownloadUrl(), archive).doOnSubscribe(new Consumer<Disposable>()
				{
					@Override
					public void accept(Disposable disposable) throws Exception
					{
						// Adding the mask on subscribe makes isDownloadable return false while the
						// transfer runs.
						MasksController.this.pendingMasks.add(mask);
					}
				}).doAfterNext((Consumer) new PendingMaskRemoverOnDone(this)).doOnError(new PendingMaskRemover(this)).map(progressThresholdMapper).map(createFileMapper(effectDir)).doOnNext(new Consumer<RxFileDownloader.DownloadState>()
				{
					@Override
					public void accept(RxFileDownloader.DownloadState state) throws Exception
					{
						// The stored version is read from disk only once the state is done, so
						// storage matches what was actually written.
						if (state.isDone())
						{
							MasksController.this.storage.put(mask, CameraUtilsEffects.getEffectVersion(id));
						}
					}
				}).doOnError((Consumer) new FailedMaskDirCleanup(this, effectDir));
			}
		}), getModel(), new BiFunction<RxFileDownloader.DownloadState, RxFileDownloader.DownloadState, RxFileDownloader.DownloadState>()
		{
			// Combined progress follows the slower of the two downloads
			@Override
			public RxFileDownloader.DownloadState apply(RxFileDownloader.DownloadState fileProgress, RxFileDownloader.DownloadState modelProgress) throws Exception
			{
				// When both are in progress, the lower value wins: file 0.4 with model 0.7 gives
				// 0.4, and file 0.8 with model 0.5 gives 0.5. combineLatest emits nothing until
				// both sources have emitted once.
				if ((fileProgress.isInProgress()) && (modelProgress.isInProgress()))
				{
					if (!(fileProgress.progress < modelProgress.progress))
					{
						fileProgress = modelProgress;
					}

					return fileProgress;
				}

				// Once the file is finished or failed but the model is still loading, the model's
				// progress is shown, so the result is not reported as done early.
				if (modelProgress.isInProgress())
				{
					return modelProgress;
				}

				return fileProgress;
			}

		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}
}
