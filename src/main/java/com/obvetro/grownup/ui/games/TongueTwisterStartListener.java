/*
 * Starts a practice session from the tongue-twister menu, or closes the menu. Starting shuffles
 * all twisters of the fragment's current level, takes a group whose size depends on the level, and
 * opens a practice dialog as a child of the menu fragment. The group reaches the practice dialog
 * in two ways: directly through setTwisterList, and as three parallel arrays of ids, levels and
 * contents in its arguments Bundle. A dismiss callback records practice for the group's first
 * twister.
 */
package com.obvetro.grownup.ui.games;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class TongueTwisterStartListener implements View.OnClickListener {
    // 0: close, otherwise start a random practice group
    public final int type;
    public final TongueTwisterDialogFragment fragment;

    public TongueTwisterStartListener(TongueTwisterDialogFragment tongueTwisterDialogFragment, int i) {
        this.type = i;
        this.fragment = tongueTwisterDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        TongueTwisterDialogFragment tongueTwisterDialogFragment = this.fragment;
        switch (i) {
            case 0:
                tongueTwisterDialogFragment.dismiss();
                return;
            default:
                List list = TongueTwisterData.easyTwisters;
                Collection twistersByLevel = TongueTwisterData.getTwistersByLevel(tongueTwisterDialogFragment.getLevel());
                // When the level has no twisters, no group is made and the click does nothing.
                // This also keeps the callback's get(0) from ever running on an empty group.
                if (!twistersByLevel.isEmpty()) {
                    int level = tongueTwisterDialogFragment.getLevel();
                    // Level 1 takes 10, level 2 takes 8, and any other level takes 5. take returns
                    // fewer items when the level is short, so a level-1 pool of 6 gives all 6 in
                    // random order.
                    List twisterGroup = CollectionsKt.take(CollectionsKt.shuffled(twistersByLevel), level != 1 ? level != 2 ? 5 : 8 : 10);
                    String levelName = TongueTwisterDialogFragment.getLevelName(tongueTwisterDialogFragment.getLevel());
                    int size = twisterGroup.size();
                    // collectionSizeOrDefault only presizes the list. The ids are printed to
                    // standard output with the level name and group size.
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(twisterGroup, 10));
                    Iterator it = twisterGroup.iterator();
                    while (it.hasNext()) {
                        arrayList.add(Integer.valueOf(((TongueTwister) it.next()).id));
                    }
                    String str = "绕口令：随机一组（" + levelName + "），共" + size + "个：" + arrayList;
                    System.out.println((Object) str);
                    TongueTwisterPracticeDialogFragment.Companion companion = TongueTwisterPracticeDialogFragment.Companion;
                    Function0<Unit> callback = () -> {
                        // Only the first twister of the shuffled group is recorded, and only when
                        // the practice dialog invokes this callback.
                        tongueTwisterDialogFragment.recordPractice((TongueTwister) twisterGroup.get(0));
                        return Unit.INSTANCE;
                    };
                    companion.getClass();
                    TongueTwisterPracticeDialogFragment tongueTwisterPracticeDialogFragment = new TongueTwisterPracticeDialogFragment();
                    tongueTwisterPracticeDialogFragment.setDismissCallback(callback);
                    tongueTwisterPracticeDialogFragment.setTwisterList(twisterGroup);
                    Bundle bundle = new Bundle();
                    // All three arrays are built by walking the group in the same order, so index
                    // i in each array describes the same twister. Any reader of these keys depends
                    // on that alignment.
                    ArrayList idList = new ArrayList(CollectionsKt.collectionSizeOrDefault(twisterGroup, 10));
                    Iterator idIterator = twisterGroup.iterator();
                    while (idIterator.hasNext()) {
                        idList.add(Integer.valueOf(((TongueTwister) idIterator.next()).id));
                    }
                    bundle.putIntArray("twister_group_ids", CollectionsKt.toIntArray(idList));
                    ArrayList levelList = new ArrayList(CollectionsKt.collectionSizeOrDefault(twisterGroup, 10));
                    Iterator levelIterator = twisterGroup.iterator();
                    while (levelIterator.hasNext()) {
                        levelList.add(Integer.valueOf(((TongueTwister) levelIterator.next()).level));
                    }
                    bundle.putIntArray("twister_group_levels", CollectionsKt.toIntArray(levelList));
                    ArrayList contentList = new ArrayList(CollectionsKt.collectionSizeOrDefault(twisterGroup, 10));
                    Iterator contentIterator = twisterGroup.iterator();
                    while (contentIterator.hasNext()) {
                        contentList.add(((TongueTwister) contentIterator.next()).content);
                    }
                    bundle.putStringArray("twister_group_contents", (String[]) contentList.toArray(new String[0]));
                    tongueTwisterPracticeDialogFragment.setArguments(bundle);
                    // Shown through the child fragment manager with the tag "practice", so the
                    // practice dialog is owned by the menu fragment.
                    tongueTwisterPracticeDialogFragment.show(tongueTwisterDialogFragment.getChildFragmentManager(), "practice");
                    return;
                }
                return;
        }
    }
}
