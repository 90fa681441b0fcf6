/*
 * Callback that receives the MediaItem whose image download has completed.
 */
package com.fenvalor.pro.contract;

import com.fenvalor.pro.util.MediaItem;

public interface IOnMediaItemUpdateAction  {
    void OnImageDownloadCompleteHandler(MediaItem mediaItem);
}
