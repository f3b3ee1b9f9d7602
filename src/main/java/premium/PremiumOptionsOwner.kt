package premium

import ui.kit.ScopeOwner

interface PremiumOptionsOwner : ScopeOwner {

    /**
     * Returns the [PremiumOptionsDialog] kept in the view scope, creating it on first use.
     */
    fun provideOptionsDialog(): PremiumOptionsDialog {
        val scope = viewScope
        // The fixed key means every caller in this view scope shares one dialog.
        return scope.getOrCreate("premium:options:dialog") {
            PremiumOptionsDialog(scope.context)
        }
    }
}
