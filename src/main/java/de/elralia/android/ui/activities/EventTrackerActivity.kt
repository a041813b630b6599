/*
 * Shows the event history kept by TrackingManager one event at a time, each with its detail
 * entries listed in ascending key order. MainContent pulls the events list from
 * TrackingManager.getInstance(this) and keeps the shown index and an empty flag in remembered
 * Compose state. The previous and next buttons move the index within bounds, and the delete button
 * replaces the manager's list with an empty ArrayList and sets the flag so the empty layout is
 * shown. Both close buttons call finish(), and onCreate enables edge-to-edge before installing
 * MainContent as the content.
 */
package de.elralia.android.ui.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.model.singleton.TrackingManager
import theme.ThemeColors.kwkRed
import theme.ThemeColors.chevronDark

class EventTrackerActivity : ComponentActivity() {

    //region Composables
    @Composable
    private fun EmptyTrackerDataLayout(modifier: Modifier = Modifier) {
        // Shown instead of the Scaffold when there are no events to display.
        Column(modifier, verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.Start) {

            IconButton(
                onClick = {
                    // Close Activity
                    finish()
                },
                modifier = Modifier.run { align(Alignment.Start) }
            ) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = "Navigation icon")
            }

            // fillMaxSize followed by wrapContentHeight lets the text take the remaining space and
            // sit vertically centered in it, while textAlign centers it horizontally.
            Text(
                text = "Tracking Historie leer",
                modifier = Modifier
                    .fillMaxSize()
                    .wrapContentHeight()
                    .padding(16.dp),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    @Composable
    private fun EventTrackerItem(title:String,value:String) {

        // One label/value pair stacked vertically; both lines use 14sp and differ only in font
        // weight.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp, horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(start = 8.dp, top = 4.dp, end = 8.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
            Text(
                text = value,
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(start = 8.dp, top = 4.dp, end = 8.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Light
            )
        }
    }

    @Composable
    private fun EventTrackerTopBar(title:String) {
        // The title is positioned by a fixed 100dp start padding after the close button, not by
        // measuring the available width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Close Activity with IconButton
            IconButton(
                onClick = {
                    // Close Activity
                    finish()
                }
            ) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = "Navigation icon")
            }
            Text(
                text = title,
                modifier = Modifier.padding(start = 100.dp),
                fontSize = 16.sp
            )
        }
    }

    // region Composable - mainContent
    @Composable
    fun MainContent() {
        // The events list is taken from the singleton with this activity as the argument each time
        // MainContent recomposes.
        val events = TrackingManager.getInstance(this).events
        // set state event empty on UI
        var isEmpty by remember {
            // remember evaluates this only on the first composition, so the flag turns true later
            // only through the delete button.
            mutableStateOf(events.isEmpty())
        }
        var currentPage by remember {
            // Starts on the last index, e.g. 3 events give page 2; with no events this is -1, but
            // the empty branch is taken then, so no list access happens.
            mutableStateOf(events.size - 1)
        }
        val isPreviousEnabled by remember {
            // derivedStateOf re-evaluates when currentPage changes; with 3 events and page 2,
            // previous is enabled and next is disabled, and a single event disables both.
            derivedStateOf { events.size > 1 && currentPage > 0 }
        }
        val isNextEnabled by remember {
            derivedStateOf { events.size > 1 && currentPage < events.size - 1 }
        }
        if (isEmpty){
            EmptyTrackerDataLayout(modifier = Modifier.safeDrawingPadding())
        } else {
            // The button guards keep currentPage between 0 and events.size - 1, so this access
            // stays in range while the list is unchanged.
            val event = events[currentPage]
            val trackingMutableEntries = event.details
            // A sorted copy is built each time this branch recomposes; the event's own details map
            // is not reordered.
            val sortedMap = sortByKey(trackingMutableEntries)
            Scaffold(
                modifier = Modifier.safeDrawingPadding(),
                topBar = { EventTrackerTopBar(event.title) },
                bottomBar = {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(16.dp)
                    ) {
                        // Vor Button
                        TextButton(
                            onClick = {
                                if (isPreviousEnabled && currentPage > 0) {
                                    // Lowers the index by one and recomposes with that event; the
                                    // extra currentPage > 0 check repeats what isPreviousEnabled
                                    // already requires.
                                    currentPage--
                                }
                            },
                            modifier = Modifier
                        ) {
                            // Red marks the button as usable, the darker color as disabled; clicks
                            // are still accepted and simply do nothing.
                            Text(
                                text = "VOR",
                                color = if (isPreviousEnabled) kwkRed else chevronDark
                            )
                        }
                        // The two weighted spacers split the free width evenly, which keeps the
                        // delete button centered between the previous and next buttons.
                        Spacer(modifier = Modifier.weight(1f))
                        // Delete Button
                        TextButton(
                            onClick = {
                                TrackingManager.getInstance(this@EventTrackerActivity).events = ArrayList()
                                isEmpty = true
                            },
                            modifier = Modifier
                        ) {
                            // The delete label is always red because clearing has no precondition.
                            Text(color = kwkRed, text = "LÖSCHEN")
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        // Nach Button
                        TextButton(
                            onClick = {
                                if (isNextEnabled) {
                                    // Raises the index by one; isNextEnabled ensures the result
                                    // never exceeds events.size - 1.
                                    currentPage++
                                }
                            },
                            modifier = Modifier
                        ) {
                            // Uses the same red/dark coloring as the previous button, driven by
                            // isNextEnabled.
                            Text(
                                text = "NACH",
                                color = if (isNextEnabled) kwkRed else chevronDark
                            )
                        }
                    }
                },
                content = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 60.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The list has one fixed header item for the event name followed by one
                        // item per sorted detail entry.
                        LazyColumn {
                            val lastKey = sortedMap.toList().firstOrNull()?.second
                                // Header row taken from events[currentPage].name, always followed
                                // by a divider.
                                item {
                                    EventTrackerItem(
                                        title = "EventName",
                                        value = events[currentPage].name
                                    )
                                    Divider(color = Color.Gray, thickness = 1.dp)
                                }
                            // Iterates in the sorted map's ascending key order, so rows appear
                            // sorted by their titles.
                            sortedMap.forEach { (key,value) ->
                                item {
                                    EventTrackerItem(
                                        title = key,
                                        value = value
                                    )

                                    // A divider is drawn after each detail row whose key differs
                                    // from lastKey.
                                    if (lastKey != key){
                                        Divider(color = Color.Gray, thickness = 1.dp)
                                    }
                                }
                            }
                        }
                    }
                }
            )
        }
        }
    //endregion
    // endregion

    // region Logic
    fun sortByKey(map: MutableMap<String, String>): Map<String, String> {
        // toList turns entries into pairs, sortedBy orders them by key using String comparison,
        // and toMap keeps that order; {"b":"2","a":"1"} becomes {"a":"1","b":"2"}, and an empty
        // map gives an empty map.
        return map.toList().sortedBy { it.first }.toMap()
    }
    // endregion

    // region LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {

        // enabled edge to edge
        enableEdgeToEdge()

        // Edge-to-edge is switched on before super.onCreate; the composables use
        // safeDrawingPadding so their content stays clear of the system bars.
        super.onCreate(savedInstanceState)

        // All UI, including the empty state, comes from MainContent.
        setContent { MainContent() }
    }
    // endregion
}
