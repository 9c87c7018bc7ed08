/*
 * Turns each attendance JSON record into a row with check-in and check-out text. The list is
 * handed in by setListAttendance and read directly by getItemCount and onBindViewHolder, so it
 * must be set before the adapter is attached. Binding reparses the server timestamps into a
 * two-line display form. When the checkout equals the literal checked below, it shows status and
 * date in both fields instead.
 */
package com.zalrolio.darcclubemployee;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceHistoryAdapter extends RecyclerView.Adapter<AttendanceHistoryAdapter.ViewHolder> {
    Activity activity;
    List<JSONObject> listAttendance;

    /**
     * Server pattern: date and time run together with no separator between them, read in the
     * default locale.
     */
    SimpleDateFormat simpleDateFormatDB = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.getDefault());
    /**
     * Display pattern: the embedded newline puts the day-month-year on the first line and the
     * 12-hour time with AM/PM on the second.
     */
    SimpleDateFormat simpleDateFormatNative = new SimpleDateFormat("dd-MM-yyyy\nh:mm a", Locale.getDefault());

    @NonNull
    @Override
    public AttendanceHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_attendance_history, parent, false);
        return new AttendanceHistoryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AttendanceHistoryAdapter.ViewHolder holder, int position) {
        JSONObject object = getListAttendance().get(position);

        holder.textViewIn.setText("");
        holder.textViewOut.setText("");
        try {
            // Parsed first; if a parse throws, a text view not yet set stays empty rather than
            // keeping a recycled holder's old text.
            holder.textViewIn.setText(simpleDateFormatNative.format(simpleDateFormatDB.parse(object.getString("attendance_checkin"))));
            // For this checkout value the formatted check-in set just above is overwritten, and
            // both views show attendance_status and attendance_date joined by " - ".
            if (object.getString("attendance_checkout").equals("0000-00-00 00:00:00")) {
                String checkinStatus = object.getString("attendance_status");
                String checkoutStatus = object.getString("attendance_status");
                String date = object.getString("attendance_date");
                String checkinText = checkinStatus + " - " + date;
                String checkoutText = checkoutStatus + " - " + date;

                holder.textViewIn.setText(checkinText);
                holder.textViewOut.setText(checkoutText);
            } else {
                // A ParseException here leaves textViewOut empty while textViewIn keeps its
                // formatted check-in.
                holder.textViewOut.setText(simpleDateFormatNative.format(simpleDateFormatDB.parse(object.getString("attendance_checkout"))));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return listAttendance.size();
    }

    /**
     * Looks up the two text views once per inflated row so each bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewIn;
        TextView textViewOut;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewIn = itemView.findViewById(R.id.textViewIn);
            textViewOut = itemView.findViewById(R.id.textViewOut);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public List<JSONObject> getListAttendance() {
        return listAttendance;
    }

    /**
     * Keeps the caller's list reference, so the activity's in-place refills are seen here after
     * notifyDataSetChanged.
     */
    public void setListAttendance(List<JSONObject> listAttendance) {
        this.listAttendance = listAttendance;
    }
}
