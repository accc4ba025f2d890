/*
 * Shows users from SessionStorage as grid cells, each with a username, instance identifier and
 * avatar, and passes a tapped user to an optional listener. The user list is fetched at
 * construction and again on refresh, which also redraws every cell. Binding and click handling
 * both index into that same list by position, so they stay consistent with each other between
 * refreshes.
 */
package it.drasadex.datatrack.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasadex.datatrack.R;
import it.drasadex.datatrack.model.User;
import it.drasadex.datatrack.utils.Base64ImageDecoder;
import it.drasadex.datatrack.utils.SessionStorage;

import java.util.ArrayList;

public class UserGridAdapter extends RecyclerView.Adapter<UserGridAdapter.UserHolder> {

    private SessionStorage userRepository;
    private LayoutInflater inflater;
    private ArrayList<User> users;
    private UserSelectListener selectListener;

    public UserGridAdapter(Context context, SessionStorage repository) {
        this.userRepository = repository;
        this.inflater = LayoutInflater.from(context);
        // Changes made to storage after this call stay hidden until refresh is called.
        this.users = repository.getUsers();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void setSelectListener(UserSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        User user = users.get(position);
        holder.nameText.setText(user.getUsername());
        holder.instanceText.setText(user.getInstanceIdentifier());
        String picture = user.getPicture();
        // A missing picture falls back to the default account icon. Otherwise the Base64 picture
        // string is decoded into a bitmap on every bind.
        if (picture == null) {
            holder.avatarImage.setImageResource(R.drawable.ic_account_circle);
        } else {
            holder.avatarImage.setImageBitmap(Base64ImageDecoder.decode(user.getPicture()));
        }
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_users_item, parent, false);
        return new UserHolder(view);
    }

    public void refresh() {
        this.users = userRepository.getUsers();
        notifyDataSetChanged();
    }

    /**
     * The holder is an inner class so its click handler can reach the adapter's current users list
     * and listener.
     */
    public class UserHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView instanceText;
        ImageView avatarImage;

        UserHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.txt_grid_username);
            this.instanceText = itemView.findViewById(R.id.txt_grid_instance);
            this.avatarImage = itemView.findViewById(R.id.img_grid_users);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, and taps do nothing until one is set.
                    if (selectListener != null) {
                        // The position is read when the click happens, not when the holder is
                        // bound, because holders are reused for different rows.
                        selectListener.onUserSelected(users.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Callback that receives the User whose grid cell was tapped.
     */
    public interface UserSelectListener {
        void onUserSelected(User user);
    }
}
