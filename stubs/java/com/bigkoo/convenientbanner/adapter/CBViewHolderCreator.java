// Stand-in for the com.bigkoo.convenientbanner library (not served by any registry in the form
// this app calls): only the members this app calls.
package com.bigkoo.convenientbanner.adapter;

/**
 * Makes one holder per banner page.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
