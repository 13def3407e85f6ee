/*
 * Holds look-and-feel preferences: the selected LookAndFeel, a Plastic tab style name and a
 * high-contrast focus flag. The setters are private, so the values are fixed by createDefault. An
 * instance created with a plain new Settings() keeps null fields and false.
 */
package fr.pelsator.sm.client.common;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import javax.swing.LookAndFeel;

final class Settings {
    private LookAndFeel selectedLookAndFeel;
    private String plasticTabStyle;
    private boolean plasticHighContrastFocusEnabled;

    /**
     * Each call builds a new PlasticXPLookAndFeel instance, so two Settings objects never share
     * one.
     */
    static Settings createDefault() {
        final Settings settings = new Settings();
        settings.setSelectedLookAndFeel(new PlasticXPLookAndFeel());
        settings.setPlasticTabStyle("default");
        settings.setPlasticHighContrastFocusEnabled(false);
        return settings;
    }

    public boolean isPlasticHighContrastFocusEnabled() {
        return plasticHighContrastFocusEnabled;
    }

    private void setPlasticHighContrastFocusEnabled(final boolean plasticHighContrastFocusEnabled) {
        this.plasticHighContrastFocusEnabled = plasticHighContrastFocusEnabled;
    }

    public String getPlasticTabStyle() {
        return plasticTabStyle;
    }

    private void setPlasticTabStyle(final String plasticTabStyle) {
        this.plasticTabStyle = plasticTabStyle;
    }

    public LookAndFeel getSelectedLookAndFeel() {
        return selectedLookAndFeel;
    }

    private void setSelectedLookAndFeel(final LookAndFeel selectedLookAndFeel) {
        this.selectedLookAndFeel = selectedLookAndFeel;
    }
}
