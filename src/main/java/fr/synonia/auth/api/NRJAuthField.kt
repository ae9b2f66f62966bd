/*
 * Names the twelve form fields that a field error can point to.
 */
package fr.synonia.auth.api

enum class NRJAuthField {
    Email,
    Password1,
    Password2,
    Civility,
    LastName,
    FirstName,
    BirthDay,
    PhoneNumber,
    Address,
    PostalCode,
    Town,
    Country
}
