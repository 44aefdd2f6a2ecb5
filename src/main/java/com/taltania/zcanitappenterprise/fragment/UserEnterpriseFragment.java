/*
 * Shows the users of the signed-in user's enterprise in a paged RecyclerView and serves as the
 * view for a presenter that loads, refreshes and deletes them. onCreateView builds the presenter,
 * adapter and layouts, reads the enterprise id from the session and requests the first page of 15.
 * Results come back through the UserEnterpriseView callbacks, chiefly fillViewWithUserEnterprises
 * and onNetworkConnectionError. The row list is handed to the adapter and changed in place before
 * each notify call. Paging relies on a null placeholder row that onLoadMore appends and that a
 * result or a network error removes. The create and detail screens report back through
 * onActivityResult, which refreshes, replaces or removes a row.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.CreateUserEnterpriseActivity;
import com.taltania.zcanitappenterprise.activity.DetailUserEnterpriseActivity;
import com.taltania.zcanitappenterprise.adapter.UserEnterpriseAdapter;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.UserEnterprisePresenter;
import com.taltania.zcanitappenterprise.presenter.UserEnterprisePresenterImpl;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserEnterpriseFragment extends Fragment implements UserEnterpriseView, SwipeRefreshLayout.OnRefreshListener, UserEnterpriseAdapter.UserEnterpriseAdapterAdapterListener {

  private UserEnterprisePresenter userEnterprisePresenter;
  private UserEnterpriseAdapter userEnterpriseAdapter;
  /**
   * Rows behind the adapter, changed in place before each notify call; while a next page is
   * loading, the last element is a null placeholder.
   */
  private List<UserEnterprise> userEnterprises = new ArrayList<>();
  private CoordinatorLayout userEnterpriseLayout;
  private CoordinatorLayout userEnterpriseEmptyLayout;
  private LinearLayout progressBarLayout;
  private ProgressDialog progressDialog;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Request code for the create screen; it is matched in onActivityResult to trigger a full
   * refresh.
   */
  private static final int CREATE_USER_ENTERPRISE_REQ = 1;
  /**
   * Pending network-error snackbar. It is null when no error is pending, is dismissed by any
   * successful load or delete, and is shown again by setUserVisibleHint.
   */
  private Snackbar snackBarNetworkError;
  /**
   * Kept so the snackbar's retry action can read how many rows are loaded.
   */
  private LinearLayoutManager mLayoutManager;
  /**
   * Read once in onCreateView and passed to every fetch.
   */
  private Integer enterpriseId;
  /**
   * Request code for the detail screen; its results either replace an edited row or drop a deleted
   * one.
   */
  private static final int DETAIL_USER_ENTERPRISE_REQ = 2;


  public static UserEnterpriseFragment newInstance() {
    UserEnterpriseFragment fragment = new UserEnterpriseFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_user_enterprise, container,false);

    // The presenter must exist before the adapter, which receives it, and before the session
    // lookup below.
    userEnterprisePresenter = new UserEnterprisePresenterImpl(this);

    // Not cancelable, so the user cannot dismiss it while an operation runs; it is filled and
    // shown by showProgressDialog.
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setTitle(getResources().getString(R.string.app_name));

    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
    userEnterpriseLayout = view.findViewById(R.id.userEnterpriseLayout);
    userEnterpriseEmptyLayout = view.findViewById(R.id.userEnterpriseEmptyLayout);
    progressBarLayout = view.findViewById(R.id.progressBarLayout);
    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

    recyclerView.setVisibility(View.VISIBLE);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemViewCacheSize(20);
    recyclerView.setDrawingCacheEnabled(true);
    recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    mLayoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Page size. It is given to the adapter and used as the first request's limit; refresh, retry
    // and load-more use the same 15 as a literal.
    int visibleItemsThreshold = 15;
    userEnterpriseAdapter = new UserEnterpriseAdapter(getContext(), userEnterprises, userEnterprisePresenter, this, recyclerView, visibleItemsThreshold);

    recyclerView.setAdapter(userEnterpriseAdapter);

    if (getActivity() != null) {
      recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    ProgressBar progressBar = view.findViewById(R.id.progressBar);
    progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
    swipeRefreshLayout.setOnRefreshListener(this);
    swipeRefreshLayout.setColorSchemeResources(R.color.primary);

    // The chained calls require the session user and its enterprise to be present here, or a
    // NullPointerException is thrown.
    enterpriseId = userEnterprisePresenter.getUserFromSession().getEnterprise().getEnterpriseId();

    FloatingActionButton fabCreateUserEnterprise = view.findViewById(R.id.fabCreateUserEnterprise);

    fabCreateUserEnterprise.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startCreateUserEnterpriseActivity();
      }
    });

    FloatingActionButton fabCreateUserEnterpriseEmpty = view.findViewById(R.id.fabCreateUserEnterpriseEmpty);
    fabCreateUserEnterpriseEmpty.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startCreateUserEnterpriseActivity();
      }
    });

    // Hides both content layouts until the first result or error decides which one to show.
    showProgress();
    // Starts at offset 0 with 15 as the third argument.
    userEnterprisePresenter.getAllUserEnterprisesByEnterpriseId(enterpriseId, 0, visibleItemsThreshold);

    FirebaseAnalyticsUtils.logEvent(getContext(), "users_enterprise_section_open", null);
    return view;
  }

  @Override
  public void showProgress() {
    // hideProgress does not restore either layout; fillViewWithUserEnterprises or
    // shouldShowEmptyLayout chooses which one becomes visible.
    userEnterpriseLayout.setVisibility(View.GONE);
    userEnterpriseEmptyLayout.setVisibility(View.GONE);
    progressBarLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProgress() {
    progressBarLayout.setVisibility(View.GONE);
    // Also ends the pull-to-refresh indicator, so a refresh spinner stops when the presenter
    // finishes.
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void showProgressDialog(int textResource) {
    // Skipped while the fragment is being removed, so no dialog appears over a departing screen.
    if(!isRemoving()) {
      progressDialog.setMessage(getResources().getString(textResource));
      progressDialog.show();
      // The spinner is looked up only after show(), once the dialog's content view exists, and is
      // tinted with the primary color.
      ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
      progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
    }
  }

  @Override
  public void hideProgressDialog() {
    if (progressDialog!=null && progressDialog.isShowing() && getActivity() != null){
      progressDialog.dismiss();
    }
  }

  @Override
  public void showErrorMsg(int stringResource) {
    // An AlertDialog needs the host activity, so nothing happens when the fragment is detached.
    if(getActivity() == null) {
      return;
    }
    // Runs first because showProgress hid both layouts; without it the screen would stay blank
    // behind the dialog.
    shouldShowEmptyLayout();
    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
    alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
    alertDialog.setMessage(getResources().getString(stringResource));
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        alertDialog.dismiss();
      }
    });

    if (!isRemoving()) {
      alertDialog.show();
    }
  }

  @Override
  public void fillViewWithUserEnterprises(UserEnterprise[] userEnterprises) {
    // A successful load clears any pending network-error snackbar.
    if (snackBarNetworkError != null) {
      snackBarNetworkError.dismiss();
    }
    snackBarNetworkError = null;
    // Paging case. The placeholder is removed and the page is appended. Example: 15 rows plus the
    // null make 16 entries, index 15 is removed and notified, then the new page is added after row
    // 14.
    if (userEnterpriseAdapter.isLoadingMore()) {
      this.userEnterprises.remove(this.userEnterprises.size() - 1);
      userEnterpriseAdapter.notifyItemRemoved(this.userEnterprises.size());

      this.userEnterprises.addAll(Arrays.asList(userEnterprises));
      userEnterpriseAdapter.notifyDataSetChanged();
      userEnterpriseAdapter.setLoadingMore(false);
    } else if (userEnterprises != null && userEnterprises.length > 0){
      this.userEnterprises.clear();
      this.userEnterprises.addAll(Arrays.asList(userEnterprises));
      userEnterpriseAdapter.notifyDataSetChanged();
      hideEmptyLayout();
    } else {
      this.userEnterprises.clear();
      userEnterpriseAdapter.notifyDataSetChanged();
      showEmptyLayout();
    }
  }

  @Override
  public void onDeleteUserEnterpriseLongClick(final int userId) {
    if(getActivity() == null) {
      return;
    }

    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
    alertDialog.setMessage(getResources().getString(R.string.delete_user_enterprise_alert_message));
    alertDialog.setTitle(R.string.delete_user_enterprise_alert_title);
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.delete_user_enterprise_alert_button), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        userEnterprisePresenter.deleteUserEnterprise(userId);
      }
    });

    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        alertDialog.dismiss();
      }
    });

    if (!isRemoving()) {
      alertDialog.show();
    }
  }

  @Override
  public void onDeleteUserEnterpriseSuccess(Integer userId) {
    if (snackBarNetworkError != null) {
      snackBarNetworkError.dismiss();
    }
    snackBarNetworkError = null;
    // Only the first row whose userId matches is removed; if none matches, the list is unchanged
    // and is still redrawn.
    for (int i = 0; i < userEnterprises.size(); i++) {
      if (userEnterprises.get(i).getUserId().equals(userId)) {
        userEnterprises.remove(i);
        break;
      }
    }
    userEnterpriseAdapter.notifyDataSetChanged();
    // The empty layout appears once the last row is gone.
    if (userEnterprises.size() <= 0) {
      showEmptyLayout();
    }
  }

  @Override
  public void onDetailUserEnterpriseClick(UserEnterprise userEnterprise) {
    // Only the id is passed, under the key "UserEnterpriseId". The result returns to
    // onActivityResult with DETAIL_USER_ENTERPRISE_REQ.
    Intent intent = new Intent(getContext(), DetailUserEnterpriseActivity.class);
    intent.putExtra("UserEnterpriseId", userEnterprise.getUserId());
    startActivityForResult(intent, DETAIL_USER_ENTERPRISE_REQ);
  }

  @Override
  public void onNetworkConnectionError() {
    // If a page load failed, the trailing null is removed only when it is really there. The
    // loading flag is then cleared so another load-more can start.
    if (userEnterpriseAdapter.isLoadingMore()) {
      if (!userEnterprises.isEmpty() && userEnterprises.get(userEnterprises.size() - 1) == null) {
        userEnterprises.remove(userEnterprises.size() - 1);
        userEnterpriseAdapter.notifyItemRemoved(userEnterprises.size());
      }
      userEnterpriseAdapter.setLoadingMore(false);
    }
    shouldShowEmptyLayout();
    if (getActivity() != null && isAdded()) {
      // The snackbar is anchored to whichever layout is visible. It is indefinite, so it stays
      // until retry or a later success dismisses it.
      snackBarNetworkError = Snackbar.make(userEnterpriseEmptyLayout.getVisibility() == View.VISIBLE ? userEnterpriseEmptyLayout : userEnterpriseLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
              .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Retry reloads from offset 0 with the larger of 15 and the current row count,
                  // so rows already paged in come back. Example: with 40 rows loaded, it requests
                  // (enterpriseId, 0, 40).
                  int maxResults = 15;
                  if (mLayoutManager != null && mLayoutManager.getItemCount() > maxResults) {
                    maxResults = mLayoutManager.getItemCount();
                  }
                  showProgress();
                  snackBarNetworkError.dismiss();
                  snackBarNetworkError = null;

                  userEnterprisePresenter.getAllUserEnterprisesByEnterpriseId(enterpriseId, 0, maxResults);
                }
              });

      if (!isRemoving()) {
        snackBarNetworkError.show();
      }
    }
  }

  @Override
  public void onRefresh() {
    userEnterprisePresenter.getAllUserEnterprisesByEnterpriseIdRefresh(enterpriseId, 15);
  }

  private void startCreateUserEnterpriseActivity() {
    startActivityForResult(new Intent(getActivity(), CreateUserEnterpriseActivity.class), CREATE_USER_ENTERPRISE_REQ);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The detail screen reports an edit with RESULT_OK and a deletion with result code 2.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case CREATE_USER_ENTERPRISE_REQ:
          onRefresh();
          break;
        case DETAIL_USER_ENTERPRISE_REQ:
          // The row with the same userId is replaced by the returned object. The list is then
          // re-sorted because the edit may change the sort key, and the adapter gets the updated
          // id before redrawing.
          if (data.getExtras() != null) {
            UserEnterprise userEnterprise = (UserEnterprise) data.getExtras().getSerializable("USER_ENTERPRISE_RESULT");
            if (userEnterprise != null) {
              Integer userId = userEnterprise.getUserId();
              for (int i = 0; i < userEnterprises.size(); i++) {
                if (userEnterprises.get(i).getUserId().equals(userId)) {
                  userEnterprises.set(i, userEnterprise);
                  break;
                }
              }

              sortUserEnterprises();

              userEnterpriseAdapter.setUserEnterpriseUpdatedId(userId);
              userEnterpriseAdapter.notifyDataSetChanged();
            }
          }
          break;
      }
    } else if (resultCode == 2) {
      // Result code 2: the user was deleted from the detail screen
      switch (requestCode) {
        case DETAIL_USER_ENTERPRISE_REQ:
          if (data.getExtras() != null) {
            // The deleted id is read under the key "userEnterpriseId" and removed like a delete
            // success, with the layouts toggled directly.
            Integer userEnterpriseId = (Integer) data.getExtras().getSerializable("userEnterpriseId");
            if (userEnterpriseId != null) {
              for (int i = 0; i < userEnterprises.size(); i++) {
                if (userEnterprises.get(i).getUserId().equals(userEnterpriseId)) {
                  userEnterprises.remove(i);
                  break;
                }
              }
              userEnterpriseAdapter.notifyDataSetChanged();

              if (userEnterprises.size() <= 0) {
                userEnterpriseLayout.setVisibility(View.GONE);
                userEnterpriseEmptyLayout.setVisibility(View.VISIBLE);
              }
            }
          }
          break;
      }
    }
  }

  @Override
  public Context getContext() {
    return getActivity();
  }


  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // A network-error snackbar left pending while the fragment was not visible is shown again once
    // it becomes visible.
    if (isVisibleToUser && getView() != null && snackBarNetworkError != null && !isRemoving()) {
      snackBarNetworkError.show();
    }
  }

  @Override
  public void onLoadMore() {
    // The row count is read before the placeholder is added, so it is the offset of the next page.
    // Example: with 15 rows, the null goes to index 15 and the request is (enterpriseId, 15, 30).
    int currentContactSize = userEnterpriseAdapter.getItemCount();
    userEnterprises.add(null);
    userEnterpriseAdapter.notifyItemInserted(userEnterprises.size() - 1);

    userEnterprisePresenter.getAllUserEnterprisesByEnterpriseId(enterpriseId, currentContactSize, currentContactSize + 15);
  }

  /**
   * Order list
   */
  private void sortUserEnterprises() {
    // Sorts case-insensitively on getName, a space, then getLastnameF. String concatenation turns
    // a null part into "null", so such rows sort as if named "null".
    Collections.sort(userEnterprises, new Comparator<UserEnterprise>() {
      @Override
      public int compare(UserEnterprise lhs, UserEnterprise rhs) {
        String us1 = lhs.getName() + " " + lhs.getLastnameF();
        String us2 = rhs.getName() + " " + rhs.getLastnameF();
        return us1.toLowerCase().compareTo(us2.toLowerCase());
      }
    });
  }

  /**
   * Show empty view when there is no data or error
   */
  private void showEmptyLayout() {
    userEnterpriseLayout.setVisibility(View.GONE);
    userEnterpriseEmptyLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Hide empty view and show list
   */
  private void hideEmptyLayout() {
    userEnterpriseLayout.setVisibility(View.VISIBLE);
    userEnterpriseEmptyLayout.setVisibility(View.GONE);
  }

  /**
   * Show empty view only if there is no cached data showed
   */
  private void shouldShowEmptyLayout() {
    // With rows present, only the list is made visible and the empty layout is left as it was;
    // with none, the empty layout replaces the list.
    if (userEnterpriseAdapter.getItemCount() <= 0) {
      showEmptyLayout();
    } else {
      userEnterpriseLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onDestroyView() {
    // Dismisses a dialog still showing so it does not outlive the fragment's view.
    super.onDestroyView();
    hideProgressDialog();
  }
}
