/*
 * Three fixed clock styles, each an anonymous ClockType pairing a numeric id with a title string
 * and a preview drawable resource.
 */
package app.clock

import app.model.ClockType
import dev.qt.hdl.calltimer.R

/**
 * List of styles for clocks
 */
object ClockStyles {

    /**
     * Each id equals its index here, so styles[id] finds a style by id.
     */
    val styles = listOf(
        object : ClockType {
            override val id = 0

            override val titleRes = R.string.circle_clock

            override val photoRes = R.drawable.ic_style_round
        },
        object : ClockType {
            override val id = 1

            override val titleRes = R.string.random_clock

            override val photoRes = R.drawable.ic_clock_random
        },
        object : ClockType {
            override val id = 2

            override val titleRes = R.string.horizontal_clock

            override val photoRes = R.drawable.ic_style_horizontal
        }
    )

}
