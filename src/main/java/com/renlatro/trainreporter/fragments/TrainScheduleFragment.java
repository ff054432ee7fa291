/*
 * Shows one train's timetable as a scrolling list of stations beneath a header card holding the
 * train number, name, origin and running days. onCreateView builds the header and row click
 * handler and installs an empty adapter; showDetails then loads the schedule off the main thread
 * and swaps in an adapter over its nodes. Tapping a row toggles its expanded detail, tracked
 * jointly by the fragment's expandedPosition and each Node's isExpanded flag, so at most one row
 * is open. A floating-action listener opens the train's live status or shares the schedule as an
 * HTML page plus an encrypted data file.
 */
package com.renlatro.trainreporter.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatro.common.helpers.Json;
import com.renlatro.common.interfaces.IClickHandler;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.EmailContent;
import com.renlatro.trainreporter.entities.Node;
import com.renlatro.trainreporter.entities.TrainSchedule;

import java.util.ArrayList;
import java.util.List;

public class TrainScheduleFragment extends BaseFragment
{
    /**
     * Train identifier taken from the "currentTrain" argument and passed to getTrainSchedule;
     * stays null-safe only if the caller always supplies that argument.
     */
    View fragmentView;
    String currentTrain;
    IClickHandler clickHandler;
    TrainScheduleAdapter adapter;

    /**
     * Null until the background load finishes, and stays null if the load returns nothing, so
     * every action reading it must run after onCompleted or check for null.
     */
    TrainSchedule trainSchedule;
    /**
     * Inflated once and shared with every adapter instance, so the header card survives the
     * adapter swap in showDetails.
     */
    View headerView;
    RotateAnimation verticalTextAnimation;

    TextView trainNumberTextView,trainNameTextView;
    TextView runsOnTextView,runsFromTextView;
    RecyclerView scheduleRecyclerView;

    /**
     * Adapter position of the open row, or -1 when none is open; because position 0 is the header,
     * the matching node index is always expandedPosition - 1.
     */
    private int expandedPosition = -1;

    /**
     * Installs an adapter over an empty list first so the header shows while the schedule is still
     * loading; showDetails later replaces it.
     */
    void setupRecyclerView(){

        scheduleRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
        adapter = new TrainScheduleAdapter(mActivity, new ArrayList<Node>(),headerView,clickHandler);
        scheduleRecyclerView.setAdapter(adapter);
        scheduleRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        scheduleRecyclerView.addOnScrollListener(getScrollBehavior());
    }

    /**
     * Fills the full-page template's placeholders, then appends one filled row template per node
     * and substitutes the joined rows for {tableBody}.
     */
    private String GetHTMLTextForTrainSchedule()
    {
        String templateString = getString(R.string.trainScheduleHtml_Full)
                .replace("{trainName}", trainSchedule.TrainName)
                .replace("{trainNumber}", trainSchedule.TrainNo)
                .replace("{runsFrom}", trainSchedule.RunsFromSource)
                .replace("{runsTo}",TextUtils.isEmpty(trainSchedule.RunsTo) ? "&nbsp;" : trainSchedule.RunsTo)
                .replace("{runsOn}", trainSchedule.RunsOn);

        StringBuilder tableBody = new StringBuilder("");

        // Stations are numbered from 1 in the shared page, e.g. the third node is written as "3.
        // Name (CODE)".
        int i = 1;
        for (Node node : trainSchedule.Nodes)
        {
            tableBody.append(getString(R.string.trainScheduleHtml_Row)
                                .replace("{stationName}", Integer.toString(i)+ ". " + node.StnName + " (" + node.StnCode + ")")
                                .replace("{arvTime}", node.ArrivalTime)
                                .replace("{depTime}", node.DepTime)
                                .replace("{halt}",TextUtils.isEmpty(node.HaltTime) ?  "&nbsp;" : node.HaltTime)
                                .replace("{routeNo}",node.RouteNo)
                                .replace("{distance}", node.Distance)
                                .replace("{day}", node.Day));
            i++;
        }

        return templateString.replace("{tableBody}", tableBody.toString());
    }

    @Override
    public void onPause() {
        // Hides shared overlays before the base pause logic runs, so they do not linger over the
        // next fragment.
        BaseApplication.getInstance().hideAllOnFragmentChanges();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.f_train_schedule, container, false);
        setNavigationId(0);
        setFragmentType(9);

        // Inflated without a parent because the adapter, not this layout, places it as item 0 of
        // the list.
        headerView =  inflater.inflate(R.layout.h_trainschedule, null, false);
        runsFromTextView = (TextView) headerView.findViewById(R.id.runsFrom);
        runsOnTextView =  (TextView) headerView.findViewById(R.id.runsOn);
        trainNameTextView =  (TextView)headerView.findViewById(R.id.trainName);
        trainNumberTextView = (TextView)headerView.findViewById(R.id.trainNumber);

        rootRelativeLayout = (RelativeLayout) fragmentView.findViewById(R.id.rootLayout);

        super.onCreate(savedInstanceState);
        currentTrain = getArguments().getString("currentTrain");
        clickHandler = new IClickHandler() {
            @Override
            public void onItemClicked(View v, int position) {
                logDebug("This is called with " + position);

                // adapter position 0 is the header, so nodes are offset by one
                if(expandedPosition >= 0){
                    int prev = expandedPosition;
                    trainSchedule.Nodes.get(prev-1).isExpanded = false;
                    adapter.notifyItemChanged(prev);
                }

                // Tapping the open row again only closes it; tapping another row opens that one.
                // Example: row 3 open, tap 5 closes 3 and opens 5 (node index 4); tap 5 again
                // closes 5 and sets -1.
                if(position == expandedPosition){
                    expandedPosition = -1;
                }else{
                    expandedPosition = position;
                    trainSchedule.Nodes.get(expandedPosition-1).isExpanded = true;
                    adapter.notifyItemChanged(expandedPosition);
                }
            }

            @Override
            public void onItemLongClicked(View v, int position) {

            }

            @Override
            public void onButtonAction(View v, int position) {

            }
        };
        // The adapter needs clickHandler and headerView, so it is built only after both exist, and
        // before showDetails replaces it.
        setupRecyclerView();
        showDetails();
        sendTrack();
        // fillAfter keeps the rotated end state of the animation on the view rather than snapping
        // back.
        verticalTextAnimation = (RotateAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.verticaltextview);
        verticalTextAnimation.setFillAfter(true);
        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The floating menu is closed even when the schedule is not loaded yet, but no
                // action runs without it.
                closeFloatingAction(false);
                if(null == trainSchedule) return;

                // Each floating button carries an Integer tag naming its action; a button without
                // an Integer tag would throw here.
                int actionType = (Integer)v.getTag();

                switch (actionType)
                {
                    case 32:
                        // Keeps only the digits of the train number, e.g. "12627*" becomes
                        // "12627", and the status query becomes "12627-" followed by the train
                        // name.
                        String trainNumberForStatus = trainSchedule.TrainNo.replaceAll("[^0-9]", "");
                        showTrainStatus(trainNumberForStatus + "-" + trainSchedule.TrainName);
                        break;
                    case 2:
                        // Sharing stops silently when sharePermissions returns false.
                        if(!sharePermissions()) return;
                        EmailContent content = new EmailContent();
                        // The share payload wraps the serialized schedule with content type 1; it
                        // is serialized again as a whole and encrypted before being written as a
                        // "trep" file.
                        content.setContent(Json.serialize(trainSchedule));
                        content.setEmailContentType(1);

                        try
                        {
                            // Two files are written and attached: the readable HTML page from
                            // GetHTMLTextForTrainSchedule and the encrypted payload.
                            Helpers.initShareHTMLIntent(mActivity,
                                    getString(R.string.ga_headingForTrainSchedule),
                                    getString(R.string.ga_subjectForTrainSchedule).replace("{0}", trainSchedule.TrainName + " (" + trainSchedule.TrainNo + ")") ,
                                    Helpers.getFilePath(mActivity, GetHTMLTextForTrainSchedule(), "schedule", "html"),
                                    Helpers.getFilePath(mActivity,
                                            mActivity.getCryptLib().encrypt(Json.serialize(content)),
                                            "schedule", "trep"));
                        }catch (Exception ex){
                            // Any failure building files or the share intent shows a generic
                            // localized error and is logged instead of crashing the fragment.
                            showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                            logException(ex);
                        }
                        break;
                }
            }
        };
        showFloatingButton(false);
        mActivity.changeVisibilityOfOrderFood(View.VISIBLE,false);

        mActivity.getOrderFood().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads trainSchedule when clicked, so a tap before the load completes passes a
                // null schedule's TrainNo.
                startActivityFromURLForFoodOrder("train_schedule", "", trainSchedule.TrainNo);
            }
        });
        setNativeAdd(fragmentView);
        return fragmentView;
    }

    private void showDetails()
    {
        // getTrainSchedule runs in doTask, and views are touched only in onCompleted.
        TaskHelper.runLongTask(new ILongTask()
        {
            @Override
            public void doTask()
            {
                trainSchedule= getTrainSchedule(currentTrain);
            }

            @Override
            public void onCompleted() {
                // The load can finish after the activity is closing; updating views then is
                // skipped.
                if (mActivity == null || mActivity.isFinishing()){
                    return;
                }
                if(trainSchedule != null){
                    trainNumberTextView.setText(trainSchedule.TrainNo);
                    trainNameTextView.setText(trainSchedule.TrainName);
                    runsFromTextView.setText(trainSchedule.RunsFromSource);
                    // Strips the "Days of Run:" label so the header shows only the days
                    // themselves.
                    runsOnTextView.setText(trainSchedule.RunsOn.replace("Days of Run:", ""));
                    // A fresh adapter over the loaded nodes replaces the empty one from
                    // setupRecyclerView; the header views were already filled directly above.
                    adapter = new TrainScheduleAdapter(mActivity, trainSchedule.Nodes,headerView,clickHandler);
                    scheduleRecyclerView.setAdapter(adapter);
                }else{
                    // A null result leaves the empty list showing and logs the searched train for
                    // diagnosis.
                    logMessage("Train searched: " + currentTrain);
                    logException(new Exception("Train Schedule is null"));
                }

            }
        });
    }

    /**
     * Presents the header view as position 0 and each node at position index + 1, so every node
     * lookup subtracts one.
     */
    static class TrainScheduleAdapter extends RecyclerView.Adapter<ViewHolder> {

        LayoutInflater inflater;
        List<Node> nodes;
        View headerView;
        IClickHandler clickHandler;

        private static final int ITEM_VIEW_TYPE_HEADER = 0;
        private static final int ITEM_VIEW_TYPE_ITEM = 1;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The header holder wraps the single shared headerView and gets no click handler, so
            // header taps never reach onItemClicked.
            if(viewType == ITEM_VIEW_TYPE_HEADER){

                return new ViewHolder(headerView);
            }
            View v = inflater.inflate(R.layout.r_trainschedule, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            viewHolder.setClickHandler(clickHandler);
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Header content is set by the fragment directly, so binding it does nothing.
            if(isHeader(position)){

                return;
            }

            Node currentNode = nodes.get(position-1);
            holder.arrivalTimeTextView.setText(currentNode.ArrivalTime);
            holder.departureTimeTextView.setText(currentNode.DepTime);
            holder.haltTimeTextView.setText(currentNode.HaltTime);
            holder.routeNumberTextView.setText(currentNode.RouteNo);
            holder.distanceTextView.setText(currentNode.Distance);
            holder.dayTextView.setText(currentNode.Day);

            // Both branches set the visibility of every view they toggle, because holders are
            // recycled and would otherwise keep a previous row's expanded state.
            if(currentNode.isExpanded ) {
                holder.stationNameTextView.setVisibility(View.VISIBLE);
                holder.collapsedContainer.setVisibility(View.GONE);
                holder.stationNameTextView.setText(currentNode.StnName + " (" + currentNode.StnCode + ")");

                holder.expandAreaContainer.setVisibility(View.VISIBLE);
                holder.stationNumberTextView.setVisibility(View.GONE);
                holder.stationNumberExpandedTextView.setVisibility(View.VISIBLE);
                // The adapter position doubles as the 1-based station number, e.g. position 4
                // shows "Stn# 4".
                holder.stationNumberExpandedTextView.setText(String.format("Stn# %s", Integer.toString(position)));
            }else{
                holder.collapsedContainer.setVisibility(View.VISIBLE);
                holder.depTimeExpandedTextView.setText(currentNode.DepTime);
                holder.stationNameTextView.setVisibility(View.GONE);
                // The collapsed name is passed through Helpers.getTrimText with a limit of 12
                // before the station code is appended.
                holder.stationNameExpandedTextView.setText(Helpers.getTrimText(currentNode.StnName, 12) + " (" + currentNode.StnCode + ")");

                holder.expandAreaContainer.setVisibility(View.GONE);
                holder.stationNumberExpandedTextView.setVisibility(View.GONE);
                holder.stationNumberTextView.setVisibility(View.VISIBLE);
                holder.stationNumberTextView.setText(Integer.toString(position));
            }
            Helpers.recyclerAnim(holder.itemView);
        }

        @Override
        public int getItemCount() {
            // One extra item for the header, so an empty node list still yields a count of 1.
            return nodes.size() + 1;
        }

        public TrainScheduleAdapter (Context context, List<Node> nodes, View headerView,IClickHandler clickHandler)
        {
            this.inflater = LayoutInflater.from(context);
            this.nodes = nodes;
            this.headerView = headerView;
            this.clickHandler = clickHandler;
        }

        public boolean isHeader(int position){
            if(position == 0){
                return true;
            }else
            {
                return false;
            }
        }
    }

    /**
     * Serves both the header and station rows; the click listener is attached only when the
     * inflated view contains the llWrapper layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        IClickHandler clickHandler;
        TextView stationNameTextView,arrivalTimeTextView,departureTimeTextView,haltTimeTextView,routeNumberTextView,
        distanceTextView,dayTextView,stationNumberTextView,stationNumberExpandedTextView,stationNameExpandedTextView,
        depTimeExpandedTextView;

        LinearLayout collapsedContainer;
        LinearLayout expandAreaContainer;

        public IClickHandler getClickHandler() {
            return clickHandler;
        }

        public void setClickHandler(IClickHandler clickHandler) {
            this.clickHandler = clickHandler;
        }

        public ViewHolder(View itemView) {
            super(itemView);

            stationNameTextView =(TextView) itemView.findViewById(R.id.stationName);
            arrivalTimeTextView =(TextView) itemView.findViewById(R.id.arvTime);
            departureTimeTextView =(TextView) itemView.findViewById(R.id.depTime);
            haltTimeTextView =(TextView) itemView.findViewById(R.id.halt);
            routeNumberTextView =(TextView) itemView.findViewById(R.id.routeNumber);
            distanceTextView =(TextView) itemView.findViewById(R.id.distance);
            dayTextView =(TextView) itemView.findViewById(R.id.day);
            stationNumberTextView = (TextView) itemView.findViewById(R.id.stationNumber);
            stationNumberExpandedTextView = (TextView) itemView.findViewById(R.id.stationNumberExpanded);
            stationNameExpandedTextView = (TextView) itemView.findViewById(R.id.stationNameExpanded);
            depTimeExpandedTextView = (TextView) itemView.findViewById(R.id.depTimeExpanded);
            collapsedContainer = (LinearLayout) itemView.findViewById(R.id.collapsedContainer);
            expandAreaContainer = (LinearLayout) itemView.findViewById(R.id.llExpandArea);
            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.llWrapper);
            if(linearLayout != null) {
                linearLayout.setOnClickListener(this);
            }
        }


        @Override
        public void onClick(View v) {
            if(getClickHandler() != null){
                // Reports the layout position, which includes the header offset that onItemClicked
                // subtracts.
                getClickHandler().onItemClicked(v, getLayoutPosition());
            }
        }
    }
}
