// Stand-in support for the Sigmob ad SDK stand-in (com.sigmob.windad): what its ads share. An ad loads the first ad
// booked for its placement (stubs/adnetworks/AdBook, network "smb"); the win and loss notices it is sent are kept on the
// booked ad: "win:<AUCTION_PRICE>:<HIGHEST_LOSS_PRICE>", "loss:<AUCTION_PRICE>:<LOSS_REASON>".
package com.sigmob.windad;

import java.util.List;
import java.util.Map;

import adnetworks.AdBook;

public abstract class WindBookedAd {
    protected final String placementId;
    protected AdBook.Ad booked;

    protected WindBookedAd(String placementId) {
        this.placementId = placementId;
    }

    /** Looks the placement up in the book and answers on the main thread: loaded(placementId) or failed(error, id). */
    public void loadAd() {
        AdBook.load("smb", placementId, 1, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                booked = ads.get(0);
                loaded(placementId);
            }

            @Override
            public void noAd() {
                failed(WindAdError.ERROR_NO_AD, placementId);
            }
        });
    }

    protected abstract void loaded(String placementId);

    protected abstract void failed(WindAdError error, String placementId);

    public String getEcpm() {
        return String.valueOf(booked.price);
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        booked.notice("win", info.get("AUCTION_PRICE"), info.get("HIGHEST_LOSS_PRICE"));
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        booked.notice("loss", info.get("AUCTION_PRICE"), info.get("LOSS_REASON"));
    }
}
