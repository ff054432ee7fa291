// Draws SEATS seats in rows of PER_ROW (both set by the page) as elements with id seat_<n>.
function drawSeats(title, seats, perRow) {
  document.write('<h3>' + title + '</h3><table id="coach">');
  for (var n = 1, r = 0; n <= seats; r++) {
    document.write('<tr id="row_' + r + '">');
    for (var c = 0; c < perRow && n <= seats; c++, n++)
      document.write('<td><div class="seat" id="seat_' + n + '">' + n + '</div></td>');
    document.write('</tr>');
  }
  document.write('</table>');
}
// hideLastRow(1) hides the last row of seats; hideLastRow(0) keeps every row.
function hideLastRow(hide) {
  var rows = document.getElementById('coach').rows;
  if (rows.length) rows[rows.length - 1].style.display = hide == 1 ? 'none' : '';
}
// "P1,12;P2,13;" (passengers of a PNR) or "P,12" (one seat): marks each seat with its label.
function highlightSeats(list) {
  var items = String(list).split(';');
  for (var i = 0; i < items.length; i++) {
    var parts = items[i].split(',');
    if (parts.length < 2) continue;
    var seat = document.getElementById('seat_' + parts[1].trim());
    if (!seat) continue;
    seat.className = 'seat marked';
    seat.innerHTML = parts[1].trim() + '<br>' + parts[0].trim();
  }
}
function scrollToElement(id) {
  var el = document.getElementById(id);
  if (el) el.scrollIntoView();
}
