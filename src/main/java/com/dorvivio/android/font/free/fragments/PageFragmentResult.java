/*
 * Shows the survey's winning font. Each time views are ready, and again after every answer, it
 * asks the host for the summed answer indices and lists the font files and xml descriptors from
 * assets, skipping names with "NUMERALS". It reads a display name from each descriptor and picks
 * the entry at the sum modulo the name count. The font file and its name are paired by list
 * position, so both asset listings must line up one-to-one. The apply and done buttons only
 * forward to the host.
 */
package com.dorvivio.android.font.free.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvivio.android.font.free.R;
import com.dorvivio.android.font.free.listeners.NavigationSurveyListener;
import com.dorvivio.android.font.free.listeners.SurveyResultsListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@EFragment(R.layout.fragment_result)
public class PageFragmentResult extends Fragment implements SurveyResultsListener {
    LayoutInflater inflater;
    @ViewById
    protected TextView example;
    @ViewById
    protected TextView result;
    List<String> typefaces;
    List<String> fonts;
    private NavigationSurveyListener mCallback;

    public static PageFragmentResult create() {
        return new PageFragmentResult_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = (NavigationSurveyListener) activity;
    }

    protected void gatherFonts(int answer) {
        try {
            // Both lists are rebuilt on every call, so each new answer starts from fresh listings.
            typefaces = new ArrayList<>();
            fonts = new ArrayList<>();
            for (String face : Arrays.asList(getActivity().getAssets().list("fonts"))) {
                if (face.indexOf("NUMERALS") == -1) {
                    typefaces.add(face);
                }
            }
            List<String> xmlFilenames = new ArrayList<>();
            for (String face : Arrays.asList(getActivity().getAssets().list("xml"))) {
                if (face.indexOf("NUMERALS") == -1) {
                    xmlFilenames.add(face);
                }
            }
            // An IOException while reading descriptors stops the loop, but names read before it
            // are kept.
            try {
                for (String file : xmlFilenames) {
                    String xmlContents = readTextFile(getActivity().getAssets().open("xml/" + file));
                    // Adding 13 skips the 12 characters of displayname= and the opening quote. So
                    // displayname="Sans" yields start at S, end at the next quote and the name
                    // Sans.
                    int startIndex = xmlContents.indexOf("displayname=") + 13;
                    int endIndex = xmlContents.indexOf("\"", startIndex);
                    String shortName = xmlContents.substring(startIndex, endIndex);
                    fonts.add(shortName);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        getResultWinner(answer);
    }

    public void getResultWinner(int result) {
        // For example, a sum of 7 with 3 names gives index 1. The same index then picks the font
        // file from typefaces.
        result = result % fonts.size();
        this.result.setText(getString(R.string.result_title, fonts.get(result)));
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + typefaces.get(result));
        example.setText(getString(R.string.result_example, fonts.get(result)));
        example.setTypeface(typeface);
    }

    @Click(R.id.apply)
    public void applyClick() {
        mCallback.apply();
    }

    @Click(R.id.done)
    public void doneClick() {
        mCallback.done();
    }

    @AfterViews
    protected void setupFragmentView() {
        // mCallback is set in onAttach, which comes before view injection, so the host's result is
        // available here.
        gatherFonts(mCallback.getResult());
    }

    /**
     * Method for reading the contents of a text file.
     *
     * @param is {@link InputStream} of the text file
     */
    private String readTextFile(InputStream is) {
        // Copies the stream in 1024-byte chunks until read returns -1. toString() decodes the
        // bytes with the platform default charset. On IOException, whatever was read so far is
        // returned.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = is.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputStream.toString();
    }

    @Override
    public void onResultsChange() {
        // Called by the host after every answer. It redoes the full asset scan and updates the
        // result and example views.
        gatherFonts(mCallback.getResult());
    }
}
