/*
 * Feeds a RecyclerView listing the users a camera is shared with, plus two single views supplied
 * by the activity. footerView sits at position 0 as the primary-user row, and headerView sits at
 * the last position as the add-user row. User rows come from a cursor the activity hands in after
 * its loader finishes; each bound row is parsed into a ShareUserItem and stored as the view's tag.
 * One click handler serves the add row and every user row. The add row checks the camera's share
 * quota against the locally stored shared users, and a user row opens its settings page with the
 * tagged item.
 */
package com.teltavio.lollipop.camerasettings.usergroup;

import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import messaging.CameraStatus;
import org.koin.java.KoinJavaComponent;
import androidx.core.content.ContextCompat;
import app.camerasettings.plans.FreePlanUtils;
import app.repository.SharedUserRepository;
import app.manager.ParsePrimaryUserManager;
import app.settings.list.EmptyViewHolder;
import app.settings.list.InfoViewHolder;
import app.settings.list.ShareUserViewModel;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.ParsePrimaryUser;
import com.teltavio.lollipop.provider.LollipopContent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.LayoutInflater;
import com.bumptech.glide.Glide;

public final class ShareUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Must be an ActivityClickListener by the time any row is clicked, because onClick casts it to
     * reach the activity.
     */
    public ItemClickListener itemClickListener;
    /**
     * When non-null it adds one position at the end of the list and takes view type 0.
     */
    public View headerView = null;
    /**
     * When non-null it adds one position at the start, so cursor rows begin at position 1.
     */
    public View footerView = null;
    /**
     * Resolved from Koin when the adapter is built. Binding reads the signed-in user from it; with
     * none, user rows show the bare email and the primary-user row stays unbound.
     */
    public ParsePrimaryUserManager userSession =
            (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class, null, null);

    public Context context;
    /**
     * May be null, in which case no user row shows its divider.
     */
    public CameraStatus userInfo;
    /**
     * Null until the activity's loader delivers data; with no cursor only the extra rows are
     * counted.
     */
    public Cursor cursor;
    public LollipopContent.BabyCamera camera;
    /**
     * Parallel to roleNames: the role key at index n is displayed as the name at index n.
     */
    public List<String> roleKeys;
    public List<String> roleNames;

    public ShareUserAdapter(Context context, CameraStatus state, LollipopContent.BabyCamera camera) {
        this.context = context;
        this.userInfo = state;
        this.cursor = null;
        this.camera = camera;
        roleKeys = Arrays.asList(context.getResources().getStringArray(R.array.roles));
        roleNames = Arrays.asList(context.getResources().getStringArray(R.array.role_names));
    }

    /**
     * Counts each extra row present plus the cursor rows; for example, both extra rows and a
     * cursor of 3 give 5 positions.
     */
    @Override
    public final int getItemCount() {
        int offset = 0;
        offset += headerView == null ? 0 : 1;
        offset += footerView == null ? 0 : 1;

        if (cursor == null) {
            return offset;
        }

        return offset + cursor.getCount();
    }

    /**
     * Type 0 is the add row at the last position, 2 is the primary-user row at position 0, and 1
     * is every other position. With 5 positions: 0 gives 2, 1 to 3 give 1, and 4 gives 0.
     */
    @Override
    public final int getItemViewType(int idx) {
        if (idx == getItemCount() - 1 && headerView != null) {
            return 0;
        }
        if (idx == 0 && footerView != null) {
            return 2;
        }

        return 1;
    }

    @Override
    public final void onClick(View view) {
        // Valid only when the listener set through setItemOnClickListener is an
        // ActivityClickListener.
        ActivityClickListener listener = (ActivityClickListener) this.itemClickListener;
        // The add row is recognised by the id the activity gives headerView; user rows are
        // recognised by their ShareUserItem tag.
        if (view.getId() == R.id.layout_safeborder) {
            // The add row opens the add-user page while the share quota allows another user.
            ShareUserListActivity activity = listener.activity;
            ShareUserViewModel helper = activity.planHelper;
            LollipopContent.BabyCamera camera = activity.camera;
            String cameraUid = activity.cameraUid;
            // Fallback when no plan supplies a quota. An active save plan V2 takes cameraShare
            // from its LOLCARE block, and an absent block, an absent key or unparseable JSON gives
            // 0, which blocks adding. Otherwise a valid free plan supplies cameraShare, and an
            // invalid one keeps 5.
            int maxShare = 5;
            if (camera.isSavePlanV2Active()) {
                try {
                    JSONObject lolcare = new JSONObject(camera.mSavePlansV2).optJSONObject("LOLCARE");
                    if (lolcare != null) {
                        maxShare = lolcare.optInt("cameraShare");
                    } else {
                        maxShare = 0;
                    }
                } catch (Exception e) {
                    maxShare = 0;
                }
            } else {
                FreePlanUtils.Companion plans = FreePlanUtils.Companion;
                if (plans.isFreePlanValid(camera.mFreePlan)) {
                    maxShare = plans.optIntFromJson(camera.mFreePlan, "cameraShare");
                }
            }
            SharedUserRepository repo = helper.getRepository();
            KoinJavaComponent.get(ParsePrimaryUserManager.class);
            List<LollipopContent.SharedUser> sharedUsers = new ArrayList<>();
            // Counts the users stored for this camera in the content provider, not the rows on
            // screen; a null cursor counts as zero and the try block closes a non-null one.
            Cursor usersCursor = repo.contentResolver.query(LollipopContent.SharedUser.SHARED_USER_URI, null,
                    "camera_uid=?", new String[]{cameraUid}, null);
            if (usersCursor != null) {
                try (Cursor closingCursor = usersCursor) {
                    while (closingCursor.moveToNext()) {
                        sharedUsers.add(new LollipopContent.SharedUser(closingCursor));
                    }
                }
            }
            // Room remains while the quota exceeds the stored count. Quota 5 with 3 users leaves 2
            // and opens page type 2; quota 5 with 5 users instead shows the quota dialog with no
            // flagged list.
            if (maxShare - sharedUsers.size() > 0) {
                Intent i = new Intent(activity, ShareUserSettingActivity.class);
                i.putExtra(ShareUserSettingActivity.TYPE_PAGE, 2);
                i.putExtra(ShareUserSettingActivity.EXTRA_CAMERA_UID, activity.cameraUid);
                activity.startActivity(i);
            } else {
                activity.showShareDialog(activity.planHelper.isOwnCamera(activity.camera), null);
            }
        } else if (view.getTag() instanceof ShareUserItem) {
            // Page type 1 receives the tapped row's item, set during binding, as a parcelled
            // extra.
            Context activityContext = listener.activity;
            ShareUserItem item = (ShareUserItem) view.getTag();
            Intent i = new Intent(activityContext, ShareUserSettingActivity.class);
            i.putExtra(ShareUserSettingActivity.TYPE_PAGE, 1);
            i.putExtra(ShareUserSettingActivity.EXTRA_SHARE_INFO, item);
            activityContext.startActivity(i);
        }
    }

    /**
     * Binds a user row from cursor row position minus one, because position 0 is the primary-user
     * row; for example, position 1 reads row 0. If the cursor position cannot be reached, the row
     * is left unbound.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof InfoViewHolder) {
            ShareUserItem item = null;
            if (cursor != null && i > -1 && i <= cursor.getCount()) {
                if (cursor.moveToPosition(i - 1)) {
                    item = new ShareUserItem(cursor);
                }
            }

            if (item == null) {
                return;
            }

            final InfoViewHolder holder = (InfoViewHolder) viewHolder;
            holder.iconView.setClickable(true);

            // The same default image covers loading, a failed load and a null URL, and the avatar
            // is cropped to a circle.
            final Drawable defaultDrawable = ContextCompat.getDrawable(context, R.drawable.empty_photo);
            Glide.with(holder.iconView)
                    .load(item.avatarUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(defaultDrawable)
                    .error(defaultDrawable)
                    .fallback(defaultDrawable)
                    .into(holder.iconView);

            // The divider shows only when the status is valid and lists this user's key among its
            // watch clients.
            final boolean isDone = userInfo != null && userInfo.mValid && userInfo.watchClients.containsKey(item.userKey);

            holder.dividerView.setVisibility(isDone ? View.VISIBLE : View.GONE);
            // Build title.
            String title = item.email;
            ParsePrimaryUser parsePrimaryUser = userSession.getCurrentUser();
            if (parsePrimaryUser != null) {
                // The signed-in user's own row gets the manager label. Other rows show nickName
                // with JSON-array brackets removed, so ["Nanny"] becomes Nanny.
                if (parsePrimaryUser.getEmail().equals(item.email)) {
                    title = title + "(" + context.getString(R.string.manager) + ")";
                } else {
                    String permission = item.nickName;
                    permission = permission.startsWith("[\"")
                            ? permission.replace("[\"", "").replace("\"]", "")
                            : permission;
                    title = title + "(" + permission + ")";
                }
            }
            holder.titleText.setText(title);

            // Build subtitle.
            final int roleIndex = roleKeys.indexOf(item.roleKey);
            // List.indexOf compares exactly, so roleKey must match a roles entry in case; a key
            // not found gives an empty subtitle.
            String subtitle = roleIndex >= 0 ? roleNames.get(roleIndex) : "";
            holder.subtitleText.setText(subtitle);


            // onClick reads this tag to open the user's settings page.
            holder.itemView.setTag(item);
        } else if (viewHolder instanceof PrimaryUserViewHolder) {
            // Shows the signed-in user's email, manager label and profile picture only when that
            // user owns the camera. Otherwise it shows the viewer role label, and with no
            // signed-in user nothing is set.
            ParsePrimaryUser parsePrimaryUser = userSession.getCurrentUser();
            if (parsePrimaryUser != null) {
                if (parsePrimaryUser.getObjectId().equals(camera.mUserUid)) {
                    String permission = context.getString(R.string.manager);
                    PrimaryUserViewHolder holder = (PrimaryUserViewHolder) viewHolder;
                    String title = parsePrimaryUser.getEmail() + "(" + permission + ")";
                    holder.nameView.setText(title);
                    Glide.with(holder.avatarView)
                            .load(parsePrimaryUser.getPictureProfile().getUrl())
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.empty_photo)
                            .error(R.drawable.empty_photo)
                            .fallback(R.drawable.empty_photo)
                            .into(holder.avatarView);
                } else {
                    String permission = context.getString(R.string.facebook_share_role_viewer);
                    ((PrimaryUserViewHolder) viewHolder).nameView.setText(permission);
                }
            }
        }
    }

    /**
     * Types 0 and 2 reuse the single views supplied by the activity instead of inflating. Only the
     * add row and inflated user rows get this adapter as click listener, so the primary-user row
     * is not routed to onClick.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (i) {
            case 0:
                View addView = headerView;
                EmptyViewHolder emptyViewHolder = new EmptyViewHolder(addView);
                addView.setOnClickListener(this);
                return emptyViewHolder;
            case 2:
                return new PrimaryUserViewHolder(footerView);
        }

        int layoutId = R.layout.list_item_account;
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);

        final InfoViewHolder holder = new InfoViewHolder(itemView);
        itemView.setOnClickListener(this);
        return holder;
    }

    public void setItemOnClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Holds the name and avatar views found in the primary-user layout.
     */
    public final class PrimaryUserViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView avatarView;

        public PrimaryUserViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_info);
            avatarView = (ImageView) itemView.findViewById(R.id.img_facebook_owner);
        }
    }

    /**
     * Declares no methods; onClick casts the stored listener to ActivityClickListener to reach the
     * activity.
     */
    public interface ItemClickListener {
    }
}
