/*
 * Holds one brand's name and icon strings, listed by APIListBrand.
 */
package fr.synonia.auth.network.model

class APIBrand(val name: String, val icon: String)
