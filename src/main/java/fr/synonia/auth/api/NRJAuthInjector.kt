/*
 * Implements AuthKoinComponent without adding any members; being private, only this file can use
 * it.
 */
package fr.synonia.auth.api

import fr.synonia.auth.di.AuthKoinComponent

private class NRJAuthInjector : AuthKoinComponent
