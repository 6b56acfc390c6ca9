/*
 * Defines an enum with exactly two style choices, BAR and LINE.
 */
package com.seldaria.app.ui.components

enum class CentMeterStyle { BAR, LINE }
