/*
 * Handles TextToSpeech initialization for three fragments, with `mode` choosing the fragment and
 * its language. After a SUCCESS status it reads the engine back through the fragment's getTts,
 * sets US English for the word fragment or Chinese for the other two, and marks the fragment's TTS
 * ready unless the language is missing or unsupported. For the word and idiom fragments it also
 * attaches an utterance progress listener bound to that fragment. It must be the OnInitListener of
 * the engine that the fragment's getTts returns, since onInit works on that engine.
 */
package com.obvetro.grownup.ui.games;

import android.speech.tts.TextToSpeech;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public final class ExampleSelectionCallback implements TextToSpeech.OnInitListener {
    /**
     * 0 selects the English word fragment, 1 the idiom fragment, and any other value the
     * tongue-twister fragment.
     */
    public final int mode;
    public final DialogFragment fragment;

    public ExampleSelectionCallback(DialogFragment dialogFragment, int i) {
        this.mode = i;
        this.fragment = dialogFragment;
    }

    @Override
    public final void onInit(final int i) {
        switch (this.mode) {
            case 0:
                {
                    EnglishWordDetailDialogFragment wordFragment = (EnglishWordDetailDialogFragment) this.fragment;
                    if (i == TextToSpeech.SUCCESS) {
                        TextToSpeech tts = wordFragment.getTts();
                        // Stays null when getTts returns null; null passes the check below, so the
                        // fragment is marked ready without any language having been set.
                        Integer result;
                        if (tts != null) {
                            result = tts.setLanguage(Locale.US);
                        } else {
                            result = null;
                        }
                        // Only LANG_MISSING_DATA (-1) and LANG_NOT_SUPPORTED (-2) count as
                        // failure, so LANG_AVAILABLE and the country or variant results all enable
                        // speech.
                        if ((result == null || result.intValue() != TextToSpeech.LANG_MISSING_DATA)
                                && (result == null || result.intValue() != TextToSpeech.LANG_NOT_SUPPORTED)) {
                            wordFragment.setTtsEnabled(true);
                            System.out.println("TTS\u521d\u59cb\u5316\u6210\u529f");
                            TextToSpeech readyTts = wordFragment.getTts();
                            if (readyTts != null) {
                                // The listener is an inner-class instance, so its callbacks reach
                                // this same word fragment.
                                readyTts.setOnUtteranceProgressListener(wordFragment.new WordUtteranceListener());
                            }
                        } else {
                            System.out.println("TTS\u521d\u59cb\u5316\u5931\u8d25: \u4e0d\u652f\u6301\u82f1\u8bed");
                            wordFragment.setTtsEnabled(false);
                        }
                    } else {
                        // A status other than SUCCESS, such as ERROR, disables speech for the word
                        // fragment.
                        System.out.println("TTS\u521d\u59cb\u5316\u5931\u8d25");
                        wordFragment.setTtsEnabled(false);
                    }
                    return;
                }
            case 1:
                {
                    IdiomDetailDialogFragment idiomFragment = (IdiomDetailDialogFragment) this.fragment;
                    if (i == TextToSpeech.SUCCESS) {
                        TextToSpeech tts = idiomFragment.getTts();
                        Integer result;
                        if (tts != null) {
                            result = tts.setLanguage(Locale.CHINESE);
                        } else {
                            result = null;
                        }
                        if ((result == null || result.intValue() != TextToSpeech.LANG_MISSING_DATA)
                                && (result == null || result.intValue() != TextToSpeech.LANG_NOT_SUPPORTED)) {
                            idiomFragment.setTtsReady(true);
                            System.out.println("TTS\u521d\u59cb\u5316\u6210\u529f");
                            TextToSpeech readyTts = idiomFragment.getTts();
                            if (readyTts != null) {
                                readyTts.setOnUtteranceProgressListener(idiomFragment.new IdiomUtteranceListener());
                            }
                        } else {
                            System.out.println("TTS\u521d\u59cb\u5316\u5931\u8d25: \u4e0d\u652f\u6301\u4e2d\u6587");
                            idiomFragment.setTtsReady(false);
                        }
                    } else {
                        System.out.println("TTS\u521d\u59cb\u5316\u5931\u8d25");
                        idiomFragment.setTtsReady(false);
                    }
                    return;
                }
            default:
                {
                    TongueTwisterPracticeDialogFragment twisterFragment = (TongueTwisterPracticeDialogFragment) this.fragment;
                    // In this branch setTtsReady is called only on success; a failed init or an
                    // unsupported language leaves the flag as it was, and no utterance listener is
                    // attached.
                    if (i == TextToSpeech.SUCCESS) {
                        TextToSpeech tts = twisterFragment.getTts();
                        Integer result;
                        if (tts != null) {
                            result = tts.setLanguage(Locale.CHINESE);
                        } else {
                            result = null;
                        }
                        if ((result == null || result.intValue() != TextToSpeech.LANG_MISSING_DATA)
                                && (result == null || result.intValue() != TextToSpeech.LANG_NOT_SUPPORTED)) {
                            twisterFragment.setTtsReady(true);
                            System.out.println("TTS: \u521d\u59cb\u5316\u6210\u529f");
                        } else {
                            System.out.println("TTS: \u4e2d\u6587\u8bed\u8a00\u4e0d\u652f\u6301");
                        }
                    }
                    return;
                }
        }
    }
}
