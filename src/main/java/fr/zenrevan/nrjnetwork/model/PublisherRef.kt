package fr.zenrevan.nrjnetwork.model
