/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package fr.synonia.nrj.provider

import androidx.core.content.FileProvider

class NrjFileProvider : FileProvider()
