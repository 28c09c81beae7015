/*
 * Bundles an integer logo value, a text label and an integer id into one mutable object filled in
 * by its constructor.
 */
package com.fensano.zainar.share;

public class FormLogo {
    public int logoRes;
    public String label;
    public int id;

    public FormLogo(int logo, String label, int id) {
        this.logoRes = logo;
        this.label = label;
        this.id = id;
    }
}
