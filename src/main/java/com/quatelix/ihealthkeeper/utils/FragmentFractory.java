package com.quatelix.ihealthkeeper.utils;

import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.fragments.DiscoMallFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 碎片制造工厂
 */
public class FragmentFractory {
    static HashMap<Integer, RsBaseFragment> mFragmentCache = new HashMap<Integer, RsBaseFragment>();
    private static final int DISCO_MALL      = 0;
    private static final int DISCO_HEALTH    = 1;
    private static final int DISCO_NUTRITION  = 2;
    private static final int DISCO_SOFTWARE  = 3;
    private static final int DISCO_VIDEO     = 4;

    /**
     * Returns the fragment cached for position, or creates and caches one only for position 0.
     * Other positions give null unless already cached. types.get runs first, so types must be
     * longer than position.
     */
    public static RsBaseFragment getInstance(int position, ArrayList<String> types) {
        RsBaseFragment fragment = mFragmentCache.get(position);
        String type = types.get(position);
        if (fragment == null) {

            switch (position) {
                case DISCO_MALL:
                    fragment = new DiscoMallFragment();
                    break;
                default:
                    break;
            }
            mFragmentCache.put(position, fragment);
        }
        return fragment;
    }
}
