package com.elmezo.musicplayerplus.utils;

import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.AlphabetIndexer;

/**
 * Alphabet indexer that compares rows by MediaStore audio sort keys, so its sections follow the
 * same ordering as a MediaStore key sort.
 */
public class AudioAlphabetIndexer extends AlphabetIndexer {

    /**
     * Constructs the indexer.
     *
     * @param cursor
     *            the cursor containing the contents over which to do the
     *            indexing.
     * @param sortedColumnIndex
     *            the index, within the cursor, which contains the string that
     *            will be used for the indexing.
     * @param alphabet
     *            the string containing the alphabet, with the characters in
     *            ascending order.
     */
    public AudioAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence
            alphabet) {
        super(cursor, sortedColumnIndex, alphabet);
    }

    @Override
    protected int compare(String word, String letter) {
        final String wordKey = MediaStore.Audio.keyFor(word);
        final String letterKey = MediaStore.Audio.keyFor(letter);
        // A word whose key begins with the given letter's key belongs to that letter's section and
        // counts as equal. Otherwise the two keys are compared.
        if (wordKey.startsWith(letterKey)) {
            return 0;
        }
        return wordKey.compareTo(letterKey);
    }
}
