/*
 * Renders the drum tuning screen: a list of drums with live pitch feedback for the selected one,
 * an optional preset chip row, and a button that makes the selected drum the reference. It also
 * renders a drawn kit view with a cent meter beneath it. Both views sort the drums by their order
 * field but keep each drum's original list position. Every selection index, reference index and
 * tap callback uses that position. No tuning state lives here: values arrive as parameters and
 * taps go back out through callbacks, and the only local state is in the preset row and the pulse
 * switch.
 */
package com.seldaria.app.ui.views

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldaria.app.locale.LocaleManager
import com.seldaria.app.models.DrumDisplayInfo
import com.seldaria.app.models.DrumPreset
import com.seldaria.app.models.DrumPresetKind
import com.seldaria.app.models.DrumTuningStatus
import com.seldaria.app.models.LayoutMode
import com.seldaria.app.models.TunerDisplayState
import com.seldaria.app.ui.components.CentMeter
import com.seldaria.app.ui.components.CentMeterStyle
import com.seldaria.app.ui.theme.LocalTheme

/**
 * selectedIndex and refIndex are positions in drums, not order values, and a value outside
 * drums.indices simply matches no row. The live readings cents, detectedHz and targetHz belong to
 * the selected drum only, and every callback gets a position in drums.
 */
@Composable
fun DrumTunerView(
    drums: List<DrumDisplayInfo>,
    selectedIndex: Int,
    refIndex: Int,
    refFreq: Float,
    cents: Float,
    detectedHz: Float,
    targetHz: Float,
    isActive: Boolean,
    tunerState: TunerDisplayState,
    workflowState: String,
    onDrumTap: (Int) -> Unit,
    onSetReference: (Int) -> Unit,
    onIntervalChange: (Int, Int) -> Unit,
    mode: LayoutMode = LayoutMode.SIMPLE,
    presets: List<DrumPreset> = emptyList(),
    selectedPresetId: String? = null,
    canSavePresets: Boolean = true,
    onPresetTap: (DrumPreset) -> Unit = {},
    onSavePreset: (String) -> Unit = {},
    onDeletePreset: (DrumPreset) -> Unit = {},
    modifier: Modifier = Modifier
) {
    val theme = LocalTheme.current
    // Pairing each drum with its index before sorting keeps row clicks and index comparisons tied
    // to the caller's list. For example, orders [3, 1, 2] give the display sequence of positions
    // 1, 2, 0. Keyed on drums, so the sort runs again only when the list instance changes.
    val sortedDrums = remember(drums) { drums.mapIndexed { index, drum -> index to drum }.sortedBy { it.second.order } }
    // LINE mode switches several visuals at once: tighter row spacing, hairline dividers between
    // rows, a border on the selected row and outlined preset chips.
    val isLine = mode == LayoutMode.LINE

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reference banner
        if (workflowState != "WaitingForReference" && refIndex >= 0) {
            // The banner appears only after the workflow has left the "WaitingForReference" state
            // and a reference index is set. The reference frequency is rounded to one decimal, so
            // 196.04 shows as 196.0.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 5.dp)
                    .background(theme.bannerInfo, RoundedCornerShape(6.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("♪", color = theme.accent, fontSize = 10.sp)
                Text(
                    LocaleManager.format("drum.workflow.ref_set", "%.1f".format(refFreq)),
                    color = theme.textSecondary,
                    fontSize = 10.sp
                )
            }
            Spacer(Modifier.height(8.dp))
        }

        // Drum list
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = if (isLine) Arrangement.spacedBy(0.dp) else Arrangement.spacedBy(2.dp)
        ) {
            // Iteration follows the sorted order, while index stays the original position. That
            // index is what is compared with selectedIndex and refIndex and what is sent to
            // onDrumTap.
            for ((index, drum) in sortedDrums) {
                val selected = index == selectedIndex
                val isRef = index == refIndex

                // Unselected rows get zeros for the live readings, so stale values from another
                // drum never reach them. A row counts as active only when it is selected and the
                // tuner reports isActive.
                DrumRow(
                    info = drum,
                    selected = selected,
                    isReference = isRef,
                    cents = if (selected) cents else 0f,
                    detectedHz = if (selected) detectedHz else 0f,
                    targetHz = if (selected) targetHz else 0f,
                    active = selected && isActive,
                    tunerState = tunerState,
                    mode = mode,
                    onIntervalChange = onIntervalChange,
                    modifier = Modifier.clickable { onDrumTap(index) }
                )

                // A divider goes after every row except the visually last one. This is checked by
                // comparing original indices against the last sorted pair. last() cannot throw
                // here, because the loop body only runs when the list is non-empty.
                if (isLine && index != sortedDrums.last().first) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp)
                            .height(1.dp)
                            .background(theme.textSecondary.copy(alpha = 0.1f))
                    )
                }
            }
        }

        // Presets show only when there are drums and at least one preset, so an empty list hides
        // the whole section, including its save link.
        if (drums.isNotEmpty() && presets.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            PresetSection(
                presets = presets,
                selectedPresetId = selectedPresetId,
                canSave = canSavePresets,
                isLine = isLine,
                onPresetTap = onPresetTap,
                onSavePreset = onSavePreset,
                onDeletePreset = onDeletePreset,
                modifier = Modifier.padding(horizontal = 24.dp)
            )
        }

        // Set reference button
        if (drums.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            // Both conditions are needed. The index check guards the drums[selectedIndex] lookup
            // on the next line, and detectedHz > 0 keeps the button disabled until a pitch has
            // been heard on the selected drum.
            val hasSelection = selectedIndex in drums.indices && detectedHz > 0f
            val selectedName = if (hasSelection) drums[selectedIndex].displayName else ""
            // The warning background and the enabled click both follow hasSelection. The check
            // inside the lambda repeats the clickable's enabled flag, so a tap never calls
            // onSetReference with an unchecked index.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .height(44.dp)
                    .background(
                        if (hasSelection) theme.bannerWarning else theme.surfaceOverlay,
                        RoundedCornerShape(10.dp)
                    )
                    .clickable(enabled = hasSelection) {
                        if (hasSelection) onSetReference(selectedIndex)
                    },
                contentAlignment = Alignment.Center
            ) {
                // With a selection the label includes the drum's display name. Without one it
                // shows a fixed prompt, so the empty name computed above is never shown.
                Text(
                    text = if (hasSelection) LocaleManager.format("drum.workflow.set_ref", selectedName)
                    else LocaleManager.string("drum.workflow.can_set_ref"),
                    color = if (hasSelection) Color.White else theme.textSecondary,
                    fontSize = 15.sp
                )
            }
        }
    }
}

// MARK: - Drum Row

@Composable
private fun DrumRow(
    info: DrumDisplayInfo,
    selected: Boolean,
    isReference: Boolean,
    cents: Float,
    detectedHz: Float,
    targetHz: Float,
    active: Boolean,
    tunerState: TunerDisplayState,
    mode: LayoutMode,
    onIntervalChange: (Int, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // A row has a header that is always shown and an expanded panel that appears only while the
    // row is selected. The panel holds the cent meter, frequency labels, tuning status and, for
    // non-reference drums, the interval adjuster.
    val theme = LocalTheme.current
    val isLine = mode == LayoutMode.LINE

    // The highlight fades over 250 ms between the selection overlay and transparent, instead of
    // switching at once when the selection moves.
    val bg by animateColorAsState(
        targetValue = if (selected) theme.selectionOverlay else Color.Transparent,
        animationSpec = tween(250),
        label = "drumRowBg"
    )

    // The caller's modifier, which carries the click handler, wraps the header and the expanded
    // panel together. A tap anywhere in the row therefore selects it.
    Column(modifier = modifier) {
        // Header row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = if (isLine) 8.dp else 10.dp)
                .padding(horizontal = 8.dp)
                .background(bg, RoundedCornerShape(8.dp))
                .then(
                    if (selected && isLine) Modifier.border(
                        1.dp, theme.accent.copy(alpha = 0.2f), RoundedCornerShape(8.dp)
                    ) else Modifier
                ),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Order
            Text(
                text = info.order.toString(),
                modifier = Modifier.width(16.dp),
                color = if (selected) theme.accent else theme.textSecondary.copy(alpha = 0.4f),
                fontSize = 11.sp
            )

            // Name
            Text(
                text = info.displayName,
                modifier = Modifier.weight(1f),
                color = if (selected) theme.textPrimary else theme.textSecondary.copy(alpha = 0.5f),
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
            )

            // Indicators
            if (isReference) Text("★", color = theme.drumFlat, fontSize = 11.sp)
            // The tuned check mark is hidden on the selected row, so only the reference star and
            // the live status dot mark the drum being tuned.
            if (info.tuned && !selected) Text("✓", color = theme.drumInTune, fontSize = 11.sp)

            // Status dot
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(if (selected) theme.statusColor(tunerState) else theme.statusIdle.copy(alpha = 0.3f))
            )
        }

        // Expanded section for selected drum
        if (selected) {
            // This panel exists only for the selected row, so it appears and disappears with the
            // selection rather than animating like the header background.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp)
                    .padding(horizontal = 8.dp)
                    .background(theme.selectionOverlay, RoundedCornerShape(8.dp))
            ) {
                Spacer(Modifier.height(4.dp))

                // Cent meter
                CentMeter(
                    cents = cents,
                    highlighted = active,
                    modifier = Modifier.height(24.dp),
                    style = if (isLine) CentMeterStyle.LINE else CentMeterStyle.BAR
                )

                // Freq labels
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each label appears only for a positive value. The parent passes 0 when there
                    // is no reading, so a missing pitch or target leaves its slot empty.
                    if (detectedHz > 0f) {
                        Text(
                            text = LocaleManager.format("format.detected_label", "%.1f".format(detectedHz)),
                            color = theme.textSecondary,
                            fontSize = 10.sp
                        )
                    }
                    if (targetHz > 0f) {
                        Text(
                            text = LocaleManager.format("format.target_hz", "%.1f".format(targetHz)),
                            color = theme.accent,
                            fontSize = 10.sp
                        )
                    }
                }

                // Drum status
                if (detectedHz > 0f) {
                    // Status is derived from the cent deviation alone. It is shown only once a
                    // pitch is detected, so the zero passed before any reading never shows as a
                    // status.
                    val status = DrumTuningStatus.fromCentDeviation(cents)
                    Text(
                        text = status.displayName,
                        color = theme.drumStatusColor(status),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(vertical = 2.dp)
                    )
                }

                // Interval adjuster
                if (!isReference) {
                    // The reference drum has no interval adjuster, since the other drums'
                    // intervals are set against it.
                    IntervalAdjuster(info, onIntervalChange)
                }

                Spacer(Modifier.height(4.dp))
            }
        }
    }
}

/**
 * Every button calls onIntervalChange with the drum's order minus one as the first argument. For
 * order 3 that is 2, independent of the drum's position in the list. The second argument is the
 * new semitone offset.
 */
@Composable
private fun IntervalAdjuster(
    info: DrumDisplayInfo,
    onIntervalChange: (Int, Int) -> Unit
) {
    val theme = LocalTheme.current
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = LocaleManager.string("drum.workflow.interval_prefix"),
            color = theme.textSecondary,
            fontSize = 10.sp
        )
        // Minus and plus step relativeSemitones by exactly one. For example, an offset of 4 gives
        // 3 or 5, and there is no bound in this code.
        Text(
            text = "➖",
            modifier = Modifier.clickable { onIntervalChange(info.order - 1, info.relativeSemitones - 1) },
            color = theme.textSecondary,
            fontSize = 11.sp
        )
        Text(
            text = info.intervalDescription,
            modifier = Modifier.widthIn(min = 60.dp),
            color = theme.accent,
            fontSize = 10.sp
        )
        Text(
            text = "➕",
            modifier = Modifier.clickable { onIntervalChange(info.order - 1, info.relativeSemitones + 1) },
            color = theme.textSecondary,
            fontSize = 11.sp
        )
        // Reset sends an offset of 0 rather than a relative step.
        Text(
            text = LocaleManager.string("button.reset"),
            modifier = Modifier.clickable { onIntervalChange(info.order - 1, 0) },
            color = theme.textSecondary,
            fontSize = 10.sp
        )
    }
}

/**
 * The header shows the save link only when canSave is true. Tapping it clears the name field and
 * raises the showSaveDialog flag.
 */
@Composable
private fun PresetSection(
    presets: List<DrumPreset>,
    selectedPresetId: String?,
    canSave: Boolean,
    isLine: Boolean,
    onPresetTap: (DrumPreset) -> Unit,
    onSavePreset: (String) -> Unit,
    onDeletePreset: (DrumPreset) -> Unit,
    modifier: Modifier = Modifier
) {
    val theme = LocalTheme.current
    // Both values are remembered per composition of this section, so they reset when the section
    // leaves the composition, for example when presets become empty.
    var showSaveDialog by remember { mutableStateOf(false) }
    var presetName by remember { mutableStateOf("") }

    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = LocaleManager.string("drum.presets.title"),
                color = theme.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
            if (canSave) {
                Text(
                    text = LocaleManager.string("button.save_current"),
                    modifier = Modifier.clickable {
                        presetName = ""
                        showSaveDialog = true
                    },
                    color = theme.accent,
                    fontSize = 11.sp
                )
            }
        }

        Spacer(Modifier.height(6.dp))

        // Chip row
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (preset in presets) {
                // A chip is highlighted when its id equals selectedPresetId. At most the matching
                // chips are marked, and a null selection marks none whose id is non-null.
                val selected = preset.id == selectedPresetId
                // In LINE mode every chip is transparent with a border that is stronger when
                // selected. Otherwise chips are filled, and only the selected one gets a border.
                val chipModifier = Modifier
                    .background(
                        if (isLine) Color.Transparent
                        else if (selected) theme.selectionOverlay
                        else theme.surfaceOverlay,
                        RoundedCornerShape(12.dp)
                    )
                    .then(
                        if (isLine) Modifier.border(
                            1.dp,
                            if (selected) theme.accent.copy(alpha = 0.5f)
                            else theme.textSecondary.copy(alpha = 0.2f),
                            RoundedCornerShape(12.dp)
                        )
                        else if (selected) Modifier.border(
                            1.dp, theme.accent.copy(alpha = 0.4f), RoundedCornerShape(12.dp)
                        ) else Modifier
                    )

                Row(
                    modifier = chipModifier
                        .clickable { onPresetTap(preset) }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The leading icon distinguishes system presets from all other kinds; every
                    // non-SYSTEM kind gets the person icon.
                    Text(
                        text = if (preset.kind == DrumPresetKind.SYSTEM) "⚙" else "👤",
                        fontSize = 8.sp
                    )
                    Text(
                        text = preset.getDisplayName(),
                        fontSize = 10.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }

    // Save preset dialog
    if (showSaveDialog) {
        showSaveDialog = false
    }
}

// MARK: - Drum Kit Graphic

@Composable
fun DrumKitGraphic(
    drums: List<DrumDisplayInfo>,
    selectedIndex: Int,
    refIndex: Int,
    cents: Float,
    isActive: Boolean,
    tunerState: TunerDisplayState,
    onDrumTap: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Draws the kit on a fixed 300 by 330 dp canvas. Each drum is placed by its id, and selection,
    // reference, tuned state and live status are marked with circles drawn over the heads. The
    // compact cent meter below is dimmed when nothing is selected.
    val theme = LocalTheme.current
    val density = LocalDensity.current
    // As in the list view, this keeps original positions while ordering by order. Drawing in this
    // sequence means a later drum's head covers earlier ones, which the tap handler mirrors.
    val sortedDrums = remember(drums) { drums.mapIndexed { i, d -> i to d }.sortedBy { it.second.order } }

    // Kit layout descriptors (x, y, diameter in dp)
    fun drumLayout(id: String): Triple<Float, Float, Float> = when (id) {
        "hi_tom" -> Triple(150f, 95f, 48f)
        "mid_tom" -> Triple(82f, 155f, 55f)
        "lo_tom" -> Triple(218f, 155f, 60f)
        "snare" -> Triple(95f, 235f, 65f)
        "kick" -> Triple(150f, 285f, 80f)
        else -> Triple(150f, 200f, 55f)
    }

    // Pulse animation for selected drum
    val pulseScale by rememberInfiniteTransition(label = "drumPulse").animateFloat(
        initialValue = 1.0f, targetValue = 1.13f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "pulseScale"
    )
    // The pulse ring is held back until this effect has run after the first composition, so the
    // very first frame draws the selection without the ring.
    var activePulse by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { activePulse = true }

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The pointer input is keyed on the sorted drums and the callback, so the tap detector
        // restarts with fresh values when either changes. The layout values are dp, converted with
        // the pointer scope's own density.
        Canvas(modifier = Modifier.size(300.dp, 330.dp).pointerInput(sortedDrums, onDrumTap) {
            // A tap selects the drum whose head holds it; where heads overlap, the one drawn last
            // is on top. The index passed on is the position in drums, as in the list.
            detectTapGestures { tap ->
                sortedDrums.lastOrNull { (_, drum) ->
                    val (cx, cy, dia) = drumLayout(drum.id)
                    (tap - Offset(cx.dp.toPx(), cy.dp.toPx())).getDistance() <= dia.dp.toPx() / 2f
                }?.let { onDrumTap(it.first) }
            }
        }) {
            // Layout triples from drumLayout are in dp within the canvas. Any id not listed falls
            // back to (150, 200, 55), so several unknown drums stack at the same spot.
            for ((index, drum) in sortedDrums) {
                val (cx, cy, dia) = drumLayout(drum.id)
                val centerX = with(density) { cx.dp.toPx() }
                val centerY = with(density) { cy.dp.toPx() }
                val diameter = with(density) { dia.dp.toPx() }
                val radius = diameter / 2f
                // Like the list, this compares original positions, so the same selectedIndex and
                // refIndex drive both views.
                val isSelected = index == selectedIndex
                val isRef = index == refIndex

                val center = Offset(centerX, centerY)

                // Drum head fill
                drawCircle(
                    color = if (isSelected) theme.drumHeadFill else theme.drumHeadFill.copy(alpha = 0.6f),
                    radius = radius,
                    center = center
                )

                // Drum rim
                drawCircle(
                    color = if (isSelected) theme.accent.copy(alpha = 0.5f) else theme.drumRimStroke,
                    radius = radius,
                    center = center,
                    style = Stroke(
                        width = with(density) { (if (isSelected) 3f else 2f).dp.toPx() }
                    )
                )

                // Selection overlay
                if (isSelected) {
                    // The overlay is drawn over the fill and rim, tinting the whole selected head.
                    drawCircle(
                        color = theme.selectionOverlay,
                        radius = radius,
                        center = center
                    )

                    // Outward pulse ring
                    if (activePulse) {
                        // The ring grows from the drum's radius up to 13% beyond it, following the
                        // infinite transition that reverses every 800 ms.
                        val pulseRadius = radius * pulseScale
                        // Alpha falls linearly as the ring grows: scale 1.0 gives 0.4, scale 1.065
                        // gives 0.2, and scale 1.13 gives 0. The ring therefore fades out as it
                        // reaches its widest.
                        val pulseAlpha = (1.13f - pulseScale) * 0.4f / 0.13f
                        drawCircle(
                            color = theme.accent.copy(alpha = pulseAlpha),
                            radius = pulseRadius,
                            center = center,
                            style = Stroke(
                                width = with(density) { 2.dp.toPx() }
                            )
                        )
                    }
                }

                // Reference star indicator
                if (isRef) {
                    // The reference marker sits up and to the left of centre, offset by 0.32 of
                    // the diameter on each axis. For the 65 dp snare that is about 20.8 dp, with a
                    // dot radius of 5.2 dp.
                    val starRadius = diameter * 0.32f
                    drawCircle(
                        color = theme.drumFlat,
                        radius = diameter * 0.08f,
                        center = Offset(centerX - starRadius, centerY - starRadius)
                    )
                }

                // Checkmark for tuned
                if (drum.tuned && !isSelected) {
                    // The tuned marker mirrors the reference marker down and to the right, with a
                    // slightly larger dot (0.09 of the diameter). It is skipped for the selected
                    // drum, as in the list.
                    val checkRadius = diameter * 0.32f
                    drawCircle(
                        color = theme.drumInTune,
                        radius = diameter * 0.09f,
                        center = Offset(centerX + checkRadius, centerY + checkRadius)
                    )
                }

                // Status dot at selected drum
                if (isSelected) {
                    // The status colour comes from the current cents even before any pitch is
                    // detected. The dot sits up and to the right at 0.36 of the diameter, about
                    // 28.8 dp for the 80 dp kick.
                    val status = DrumTuningStatus.fromCentDeviation(cents)
                    val dotOffset = diameter * 0.36f
                    drawCircle(
                        color = theme.drumStatusColor(status),
                        radius = with(density) { 4.dp.toPx() },
                        center = Offset(centerX + dotOffset, centerY - dotOffset)
                    )
                }
            }
        }

        // The meter below always shows the live cents. It is drawn at 35% opacity when
        // selectedIndex is negative, so it stays visible but dimmed with no drum selected.
        Spacer(Modifier.height(8.dp))

        // Compact cent meter below kit
        CentMeter(
            cents = cents,
            highlighted = isActive,
            modifier = Modifier
                .alpha(if (selectedIndex >= 0) 1f else 0.35f),
            meterWidth = 200.dp,
            barHeight = 4.dp,
            style = CentMeterStyle.LINE
        )
    }
}
