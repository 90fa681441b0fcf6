package com.fenvalor.pro.util;

import com.fenvalor.pro.contract.IOnMediaItemUpdateAction;
import com.fenvalor.pro.tasks.LastFmImageProviderTask;

/**
 * Fetches the artist image of media items for a screen, which hears of each image through its
 * IOnMediaItemUpdateAction.
 */
public class ImageDownloadCoordinator {
    private final IOnMediaItemUpdateAction _onMediaItemUpdate;

    public ImageDownloadCoordinator(IOnMediaItemUpdateAction onMediaItemUpdate) {
        _onMediaItemUpdate = onMediaItemUpdate;
    }

    public void provideImageForMediaItem(MediaItem item) {
        new LastFmImageProviderTask(item, _onMediaItemUpdate).execute(item.getArtist());
    }
}
