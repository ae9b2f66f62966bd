/*
 * Holds one user's resume position, duration and last-played date for one episode, with completion
 * and pending flags.
 */
package fr.zenrevan.nrj.database.entity

import java.util.Date

class ResumePointEntity(
  val episodeId: Int,
  val userId: Int,
  val resumePositionMs: Long?,
  val fullyPlayed: Boolean,
  val durationMs: Long?,
  val lastPlayedDate: Date?,
  val isPending: Boolean,
) {}
