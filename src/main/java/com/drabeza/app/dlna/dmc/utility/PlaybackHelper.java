package com.drabeza.app.dlna.dmc.utility;

import org.fourthline.cling.support.model.DIDLObject;

/**
 * What a renderer plays: the item and the media server side it plays from. Whoever starts the
 * playback sets both.
 */
public class PlaybackHelper {
    private final Object dmsHelper;
    private DIDLObject presentDIDLObject;

    /**
     * @param dmsHelper the media server the items come from, as the caller browses it
     */
    public PlaybackHelper(Object dmsHelper) {
        this.dmsHelper = dmsHelper;
    }

    public Object getDmsHelper() {
        return dmsHelper;
    }

    public DIDLObject getPresentDIDLObject() {
        return presentDIDLObject;
    }

    public void setPresentDIDLObject(DIDLObject presentDIDLObject) {
        this.presentDIDLObject = presentDIDLObject;
    }
}
