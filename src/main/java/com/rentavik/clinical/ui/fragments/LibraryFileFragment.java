/*
 * When its view is created, requests "library/" plus the file id from its arguments. On success it
 * fills title, category and text from the reply's "file" object; on failure it shows the error as
 * a toast and finishes the activity. The reply can arrive after the fragment has left its
 * activity, so the callback checks that first.
 */
package com.rentavik.clinical.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.ui.activity.BaseActivity;

import org.json.JSONObject;

/**
 * One library file from the server (arguments from LibraryBundles); an unknown file closes the
 * screen with a toast.
 */
public class LibraryFileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library_file, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments must not be null, so the fragment has to be created with a bundle from
        // LibraryBundles.fromFileId.
        String fileId = getArguments().getString(LibraryBundles.FILE_ID);
        // The request is sent on every view creation, for example again when the fragment returns
        // from the back stack.
        AccountService.call(getContext(), "GET", "library/" + fileId, null, new ApiResult(),
                new ResultCallback<ApiResult>() {
                    @Override
                    public void onResult(ApiResult result) {
                        // Once detached, getActivity and getContext are null and the steps below
                        // would fail; the result is dropped instead.
                        if (!isAdded()) {
                            return;
                        }
                        if (!result.isSuccess()) {
                            ((BaseActivity) getActivity()).showToast(result.getErrorMessage(getContext()), Toast.LENGTH_SHORT);
                            // This closes the whole screen, not just the fragment.
                            getActivity().finish();
                            return;
                        }
                        // optString gives "" for a missing field, so that field's view shows empty
                        // text.
                        JSONObject file = ((JSONObject) result.getData()).optJSONObject("file");
                        ((TextView) view.findViewById(R.id.file_title)).setText(file.optString("title"));
                        ((TextView) view.findViewById(R.id.file_category)).setText(file.optString("category"));
                        ((TextView) view.findViewById(R.id.file_text)).setText(file.optString("text"));
                    }
                });
    }
}
