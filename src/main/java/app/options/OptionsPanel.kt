package app.options

/**
 * The document outline's panel: its [DrawerItem] rows are listed by a LanguageAdapter in mode 1,
 * and [selectedItem] is the viewer callback (app.dispatch.ViewMenuCallback) a tapped row goes to;
 * null while no viewer listens.
 */
class OptionsPanel {
    @JvmField
    var selectedItem: Any? = null
}
