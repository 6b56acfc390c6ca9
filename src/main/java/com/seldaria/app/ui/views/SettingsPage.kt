/*
 * Draws a settings screen whose pages switch inside one composable, driven by a local page value.
 * SettingsScreen owns that value and one back action, which both the system back gesture and the
 * header button use. MainPage lists choices, toggles and links. Most of their callbacks write onto
 * MainActivity, call its applySettings and then save. A4InputPage edits the reference pitch, and
 * the remaining pages each show one localized text. The Choices, Toggle, Link and Label helpers
 * draw rows with localized titles and theme colours.
 */
package com.seldaria.app.ui.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.seldaria.app.MainActivity
import com.seldaria.app.SensitivityPreset
import com.seldaria.app.locale.LocaleManager
import com.seldaria.app.models.A4Settings
import com.seldaria.app.models.FeatureFlags
import com.seldaria.app.models.ThemeMode
import com.seldaria.app.models.displayName
import com.seldaria.app.saveSensitivityPreset
import com.seldaria.app.theme.ThemeManager
import com.seldaria.app.ui.theme.LocalTheme
import kotlinx.coroutines.launch


/** Pages of the settings screen. */
private sealed class SettingsPage {
    data object Main     : SettingsPage()
    data object A4Input  : SettingsPage()
    data object Help     : SettingsPage()
    data object About    : SettingsPage()
    data object Privacy  : SettingsPage()
    data object Terms    : SettingsPage()
}

/**
 * The settings screen. Each change goes to the engine where it has a setter and is saved; theme and
 * language are applied and saved by their managers.
 */
@Composable
fun SettingsScreen(activity: MainActivity, onBack: () -> Unit) {
    val theme = LocalTheme.current
    // The page is kept with remember, so it lives only as long as this composition and starts at
    // Main.
    var page by remember { mutableStateOf<SettingsPage>(SettingsPage.Main) }
    // From a sub-page, back returns to Main; only from Main does it leave the screen through
    // onBack.
    val back = { if (page == SettingsPage.Main) onBack() else page = SettingsPage.Main }
    BackHandler(onBack = back)
    // The whole column scrolls, header row included, so long lists and page texts stay reachable.
    Column(
        Modifier.fillMaxSize().background(theme.background).safeDrawingPadding().padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = back) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, LocaleManager.string("button.back"), tint = theme.accent)
            }
            Text(LocaleManager.string(page.titleKey), color = theme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        // Help, About, Privacy and Terms fall to the else branch and show the string at their
        // title key plus ".text", so Help reads "settings.help.text".
        when (page) {
            SettingsPage.Main -> MainPage(activity) { page = it }
            SettingsPage.A4Input -> A4InputPage(activity) { page = SettingsPage.Main }
            else -> Text(LocaleManager.string(page.titleKey + ".text"), color = theme.textPrimary)
        }
    }
}

/**
 * The when is exhaustive over the sealed class, so a new page will not compile until it has a key
 * here. The same literal keys label the links in MainPage.
 */
private val SettingsPage.titleKey: String
    get() = when (this) {
        SettingsPage.Main -> "settings.title"
        SettingsPage.A4Input -> "settings.a4"
        SettingsPage.Help -> "settings.help"
        SettingsPage.About -> "settings.about"
        SettingsPage.Privacy -> "settings.privacy"
        SettingsPage.Terms -> "settings.terms"
    }

@Composable
private fun MainPage(activity: MainActivity, open: (SettingsPage) -> Unit) {
    val themeMode by ThemeManager.themeMode.collectAsState()
    val language by LocaleManager.currentLocale.collectAsState()
    val languages by LocaleManager.supportedLanguages.collectAsState()

    Choices("settings.theme", ThemeMode.entries, themeMode, { it.displayName }) { ThemeManager.apply(it) }
    // The selected entry is the first supported language whose code equals the current locale. If
    // none matches, selected is null and no radio button is checked.
    Choices("settings.language", languages, languages.firstOrNull { it.language == language }, { it.languageName }) {
        LocaleManager.switchLanguage(it.language)
    }
    // The current pitch is shown with one decimal, so 440 appears as "440.0 Hz".
    Link("settings.a4", "%.1f Hz".format(activity.state.a4Frequency)) { open(SettingsPage.A4Input) }
    Choices("settings.sensitivity", SensitivityPreset.entries, activity.sensitivity, { it.displayName }) {
        activity.sensitivity = it
        activity.applySettings()
        // The preset is saved in a coroutine on the activity's lifecycleScope, so the tap does not
        // wait for it, and the save is cancelled if the activity is destroyed first.
        activity.lifecycleScope.launch { saveSensitivityPreset(activity, it) }
    }
    Label("settings.input_gain", "%+.0f dB".format(activity.inputGainDb))
    // The range has 39 steps between its ends, giving 41 positions 1 dB apart: -20, -19, …, +20.
    // Every change while dragging runs the apply and save calls, not only the final one.
    Slider(
        value = activity.inputGainDb,
        onValueChange = { db ->
            activity.inputGainDb = db
            activity.applySettings()
            activity.save { setInputGainDb(db) }
        },
        valueRange = -20f..20f,
        steps = 39
    )
    // Uses the same sequence as the gain slider: set the activity field, call applySettings, then
    // save the new value.
    Toggle("settings.agc", activity.agcEnabled) { on ->
        activity.agcEnabled = on
        activity.applySettings()
        activity.save { setAgcEnabled(on) }
    }
    Toggle("settings.line_enhancer", activity.lineEnhancerEnabled) { on ->
        activity.lineEnhancerEnabled = on
        activity.applySettings()
        activity.save { setLineEnhancerEnabled(on) }
    }
    Link("settings.help") { open(SettingsPage.Help) }
    Link("settings.privacy") { open(SettingsPage.Privacy) }
    Link("settings.terms") { open(SettingsPage.Terms) }
    // While the flag is off, nothing in this screen opens the About page.
    if (FeatureFlags.aboutAcknowledgmentsEnabled) Link("settings.about") { open(SettingsPage.About) }
}

/** Takes a number within A4Settings.MIN..MAX, brings one outside it into range, and ignores text that is none. */
@Composable
private fun A4InputPage(activity: MainActivity, done: () -> Unit) {
    // The field is filled once from the current pitch, formatted with one decimal.
    var text by remember { mutableStateOf("%.1f".format(activity.state.a4Frequency)) }
    OutlinedTextField(
        value = text,
        onValueChange = { text = it },
        label = { Text("${A4Settings.MIN.toInt()}–${A4Settings.MAX.toInt()} Hz") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true
    )
    // done() runs whether or not the text parsed, so pressing the button always returns to Main. A
    // value above MAX is set as MAX.
    Button(onClick = {
        text.trim().toFloatOrNull()?.let { activity.setA4Frequency(it.coerceIn(A4Settings.MIN, A4Settings.MAX)) }
        done()
    }) { Text(LocaleManager.string("button.done")) }
}

@Composable
private fun <T> Choices(titleKey: String, options: List<T>, selected: T?, name: (T) -> String, onSelect: (T) -> Unit) {
    Label(titleKey)
    for (option in options) {
        // Selection is decided by equality with selected. The RadioButton takes no click of its
        // own, so the whole row is a single selectable target that calls onSelect.
        Row(
            Modifier.fillMaxWidth().selectable(option == selected) { onSelect(option) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(selected = option == selected, onClick = null)
            Text(name(option), Modifier.padding(start = 8.dp), color = LocalTheme.current.textPrimary)
        }
    }
}

@Composable
private fun Toggle(titleKey: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The Switch has no handler, so taps anywhere on the row go through toggleable, which passes
    // the inverted checked value to onChange.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(LocaleManager.string(titleKey), Modifier.weight(1f), color = LocalTheme.current.textPrimary)
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * With the default empty value, the right-hand text is empty and only the title shows.
 */
@Composable
private fun Link(titleKey: String, value: String = "", onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp)) {
        Text(LocaleManager.string(titleKey), Modifier.weight(1f), color = LocalTheme.current.accent)
        Text(value, color = LocalTheme.current.textSecondary)
    }
}

@Composable
private fun Label(titleKey: String, value: String = "") {
    // The trim drops the trailing space when value is empty. With "+3 dB", the result is the
    // title, a space, then "+3 dB".
    Text(
        "${LocaleManager.string(titleKey)} $value".trim(), Modifier.padding(top = 8.dp),
        color = LocalTheme.current.textSecondary, fontWeight = FontWeight.SemiBold
    )
}
