/*
 * Serializable wrapper around a list of CatchUpEpg listings, with accessors and a toString that
 * prints the whole list.
 */
package com.ralvitix.live.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatchUpEpgResponse implements Serializable {
        /**
         * Starts as an empty ArrayList, so getEpg_listings returns null only after
         * setEpg_listings(null).
         */
        List<CatchUpEpg> epg_listings = new ArrayList<>();

        @Override
        public String toString() {
            return "CatchUpEpgResponse{" +
                    "epg_listings=" + epg_listings +
                    '}';
        }


        public List<CatchUpEpg> getEpg_listings() {
            return epg_listings;
        }

        public void setEpg_listings(List<CatchUpEpg> epg_listings) {
            this.epg_listings = epg_listings;
        }

}
